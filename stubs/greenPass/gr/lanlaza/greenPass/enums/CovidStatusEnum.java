/*
 * Stand-in for the maker's library gr.lanlaza.greenPass, which can't be had here: only the members
 * the app calls. TICKET is a scanned text that is no COVID certificate.
 */
package gr.lanlaza.greenPass.enums;

public enum CovidStatusEnum {
    TICKET, GREEN, YELLOW, RED, INVALID
}
