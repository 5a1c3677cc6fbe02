/*
 * Stand-in for the maker's library gr.lanlaza.greenPass, which can't be had here: the result of
 * Covid.checkTypeOfQrCode, with only the members the app calls.
 */
package gr.lanlaza.greenPass.dto;

import gr.lanlaza.greenPass.enums.CovidStatusEnum;

public class CovidPassResponse {
    private final CovidStatusEnum covidStatus;
    private final String fullName;
    private final String validFrom;
    private final String validTo;

    public CovidPassResponse(CovidStatusEnum covidStatus, String fullName, String validFrom, String validTo) {
        this.covidStatus = covidStatus;
        this.fullName = fullName;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public CovidStatusEnum getCovidStatus() {
        return covidStatus;
    }

    public String getFullName() {
        return fullName;
    }

    public String getValidFromToString() {
        return validFrom;
    }

    public String getValidToString() {
        return validTo;
    }
}
