/*
 * Holds two string settings, franchise_id and mode_caisse; the tests show mode_caisse "Borne"
 * changing the reported sales channel.
 */
package com.norrebex.config;

public class AppConfig {
    private String franchise_id;
    private String mode_caisse;

    public String getFranchise_id() {
        return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }

    public String getMode_caisse() {
        return mode_caisse;
    }

    public void setMode_caisse(String mode_caisse) {
        this.mode_caisse = mode_caisse;
    }
}
