/*
 * Holds the section title text that the adapter shows in a header row.
 */
package me.mibenia.destinationservices.ChatViews;

public class NewChatHeader extends NewChatBean {

    private String header;

    String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

}
