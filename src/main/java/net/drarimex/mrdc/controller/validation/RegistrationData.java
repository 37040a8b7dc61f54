/*
 * Mutable holder for a deposit, its checks and their images, handed to each rule; it checks
 * nothing itself, so fields stay null until set.
 */
package net.drarimex.mrdc.controller.validation;

import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.Image;

import java.util.List;

public class RegistrationData {

    private Deposit deposit;
    private List<Check> checks;
    private List<Image> images;

    /**
     * Package-private, so only code in this package reads the deposit.
     */
    Deposit getDeposit() { return deposit; }

    public List<Check> getChecks() { return checks; }

    public List<Image> getImages() {
        return images;
    }

    public void setChecks(List<Check> checks) {
        this.checks = checks;
    }

    public void setDeposit(Deposit deposit) {
        this.deposit = deposit;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

}
