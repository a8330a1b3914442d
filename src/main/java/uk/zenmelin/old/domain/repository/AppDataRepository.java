package uk.zenmelin.old.domain.repository;

import java.util.Collections;
import java.util.List;

import uk.zenmelin.old.domain.model.AppSettings;
import uk.zenmelin.old.domain.model.VehicleType;

/**
 * Holds the app settings the server sent: the vehicle types and the payment keys.
 */
public class AppDataRepository {
    private AppSettings appSettings;

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public List<VehicleType> getVehicleTypeList() {
        return appSettings == null ? Collections.emptyList() : appSettings.getVehicleTypes();
    }
}
