/*
 * Stand-in for es.voghdev.pdfviewpager's DownloadFile (not served by any registry): the listener
 * a download reports to, on the main thread.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
