package support;

import java.io.Serializable;

/**
 * What the support form has collected so far: the reason, its details, the printer and the label.
 * It travels in the "passingSupport" extra between ActivitySupport and the pickers that fill it.
 */
public class SupportDetails implements Serializable {

    private String reason;
    private String details;
    private String printerCompany;
    private String printerModel;
    private String selectedLabel;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrinterCompany() {
        return printerCompany;
    }

    public void setPrinterCompany(String printerCompany) {
        this.printerCompany = printerCompany;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }
}
