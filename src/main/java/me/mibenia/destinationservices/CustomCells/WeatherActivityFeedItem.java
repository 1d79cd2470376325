/*
 * Data holder for one weather cell: day text, image URL, degrees text and description. The setters
 * are public, but the getters are package-private, so only classes in this package, such as
 * WeatherActivityCell, read the values back.
 */
package me.mibenia.destinationservices.CustomCells;

public class WeatherActivityFeedItem {

    private String dayText;
    private String imageURL;
    private String degreesText;
    private String descText;

    String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    String getDegreesText() {
        return degreesText;
    }

    public void setDegreesText(String degreesText) {
        this.degreesText = degreesText;
    }

    String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

}
