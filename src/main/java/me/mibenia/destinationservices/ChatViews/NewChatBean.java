package me.mibenia.destinationservices.ChatViews;

/**
 * Common type of the entries of NewChatAdapter's mixed list: a NewChatHeader or a NewChatItem.
 */
public abstract class NewChatBean {
}
