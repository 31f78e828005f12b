package it.smart.hhr.readimage2D;

/**
 * Azione da svolgere quando il lettore ha un'immagine pronta
 */
public interface ImageReadyAction
{
    /**
     * Called on the reader's wait thread, once, after waiting has stopped.
     */
    void imageReady();
}
