/*
 * Stand-in for the maker's library gr.lanlaza.greenPass, which can't be had here. It tells an EU
 * COVID certificate ("HC1:" prefix) apart from a ticket code; it does not decode certificates, so
 * every certificate is answered INVALID.
 */
package gr.lanlaza.greenPass;

import gr.lanlaza.greenPass.dto.CovidPassResponse;
import gr.lanlaza.greenPass.enums.CovidStatusEnum;

public class Covid {
    public static CovidPassResponse checkTypeOfQrCode(String text) {
        if (text != null && text.trim().startsWith("HC1:")) {
            return new CovidPassResponse(CovidStatusEnum.INVALID, "", "", "");
        }
        return new CovidPassResponse(CovidStatusEnum.TICKET, "", "", "");
    }
}
