// Stand-in for the old Dropbox Android SDK (com.dropbox.client2), which no registry serves: a failed
// call to the Dropbox API.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String pMessage) {
        super(pMessage);
    }

    public DropboxException(Throwable pCause) {
        super(pCause);
    }
}
