package me.mibenia.destinationservices.FWLAlert;

/**
 * Receives paste events from MibeniaEditText once the pasted text is already inserted.
 */
public interface MibeniaEditTextListener {

    void onPaste();
}
