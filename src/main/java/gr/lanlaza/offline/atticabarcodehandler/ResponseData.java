package gr.lanlaza.offline.atticabarcodehandler;

/**
 * Holder of a service response; the activities only create it.
 */
public class ResponseData {
}
