package com.ixrerio.donutprogress;

/**
 * Declares reference IDs for the widget's XML attributes.
 */
public final class R {
  private R() {}

  public static final class attr {
    public static final int donut_background_color = 0x7f0300ee;

    public static final int donut_finished_color = 0x7f0300ef;

    public static final int donut_finished_stroke_width = 0x7f0300f0;

    public static final int donut_inner_bottom_text = 0x7f0300f1;

    public static final int donut_inner_bottom_text_color = 0x7f0300f2;

    public static final int donut_inner_bottom_text_size = 0x7f0300f3;

    public static final int donut_max = 0x7f0300f4;

    public static final int donut_prefix = 0x7f0300f5;

    public static final int donut_progress = 0x7f0300f6;

    public static final int donut_start_angle = 0x7f0300f7;

    public static final int donut_suffix = 0x7f0300f8;

    public static final int donut_text = 0x7f0300f9;

    public static final int donut_text_color = 0x7f0300fa;

    public static final int donut_text_size = 0x7f0300fb;

    public static final int donut_unfinished_color = 0x7f0300fc;

    public static final int donut_unfinished_stroke_width = 0x7f0300fd;

    private attr() {}
  }

  public static final class styleable {
    /**
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #DonutProgress_donut_background_color com.ixrerio.donutprogress:donut_background_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_finished_color com.ixrerio.donutprogress:donut_finished_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_finished_stroke_width com.ixrerio.donutprogress:donut_finished_stroke_width}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_inner_bottom_text com.ixrerio.donutprogress:donut_inner_bottom_text}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_inner_bottom_text_color com.ixrerio.donutprogress:donut_inner_bottom_text_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_inner_bottom_text_size com.ixrerio.donutprogress:donut_inner_bottom_text_size}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_max com.ixrerio.donutprogress:donut_max}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_prefix com.ixrerio.donutprogress:donut_prefix}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_progress com.ixrerio.donutprogress:donut_progress}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_start_angle com.ixrerio.donutprogress:donut_start_angle}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_suffix com.ixrerio.donutprogress:donut_suffix}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_text com.ixrerio.donutprogress:donut_text}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_text_color com.ixrerio.donutprogress:donut_text_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_text_size com.ixrerio.donutprogress:donut_text_size}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_unfinished_color com.ixrerio.donutprogress:donut_unfinished_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #DonutProgress_donut_unfinished_stroke_width com.ixrerio.donutprogress:donut_unfinished_stroke_width}</code></td><td></td></tr>
     * </table>
     * @see #DonutProgress_donut_background_color
     * @see #DonutProgress_donut_finished_color
     * @see #DonutProgress_donut_finished_stroke_width
     * @see #DonutProgress_donut_inner_bottom_text
     * @see #DonutProgress_donut_inner_bottom_text_color
     * @see #DonutProgress_donut_inner_bottom_text_size
     * @see #DonutProgress_donut_max
     * @see #DonutProgress_donut_prefix
     * @see #DonutProgress_donut_progress
     * @see #DonutProgress_donut_start_angle
     * @see #DonutProgress_donut_suffix
     * @see #DonutProgress_donut_text
     * @see #DonutProgress_donut_text_color
     * @see #DonutProgress_donut_text_size
     * @see #DonutProgress_donut_unfinished_color
     * @see #DonutProgress_donut_unfinished_stroke_width
     */
    public static final int[] DonutProgress = {
      0x7f0300ee, 0x7f0300ef, 0x7f0300f0, 0x7f0300f1,
      0x7f0300f2, 0x7f0300f3, 0x7f0300f4, 0x7f0300f5,
      0x7f0300f6, 0x7f0300f7, 0x7f0300f8, 0x7f0300f9,
      0x7f0300fa, 0x7f0300fb, 0x7f0300fc, 0x7f0300fd
    };

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_background_color}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_background_color
     */
    public static final int DonutProgress_donut_background_color = 0;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_finished_color}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_finished_color
     */
    public static final int DonutProgress_donut_finished_color = 1;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_finished_stroke_width}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_finished_stroke_width
     */
    public static final int DonutProgress_donut_finished_stroke_width = 2;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_inner_bottom_text}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_inner_bottom_text
     */
    public static final int DonutProgress_donut_inner_bottom_text = 3;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_inner_bottom_text_color}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_inner_bottom_text_color
     */
    public static final int DonutProgress_donut_inner_bottom_text_color = 4;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_inner_bottom_text_size}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_inner_bottom_text_size
     */
    public static final int DonutProgress_donut_inner_bottom_text_size = 5;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_max}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_max
     */
    public static final int DonutProgress_donut_max = 6;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_prefix}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_prefix
     */
    public static final int DonutProgress_donut_prefix = 7;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_progress}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_progress
     */
    public static final int DonutProgress_donut_progress = 8;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_start_angle}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_start_angle
     */
    public static final int DonutProgress_donut_start_angle = 9;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_suffix}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_suffix
     */
    public static final int DonutProgress_donut_suffix = 10;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_text}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_text
     */
    public static final int DonutProgress_donut_text = 11;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_text_color}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_text_color
     */
    public static final int DonutProgress_donut_text_color = 12;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_text_size}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_text_size
     */
    public static final int DonutProgress_donut_text_size = 13;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_unfinished_color}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_unfinished_color
     */
    public static final int DonutProgress_donut_unfinished_color = 14;

    /**
     * <p>This symbol is the offset where the {@link com.ixrerio.donutprogress.R.attr#donut_unfinished_stroke_width}
     * attribute's value can be found in the {@link #DonutProgress} array.
     *
     * @attr name com.ixrerio.donutprogress:donut_unfinished_stroke_width
     */
    public static final int DonutProgress_donut_unfinished_stroke_width = 15;

    private styleable() {}
  }
}
