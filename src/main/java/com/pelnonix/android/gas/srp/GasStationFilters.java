/*
 * Parcelable holder for gas station search filters: eight amenity flags, a brand selection value
 * with a brand name, and a reset flag. Callers set values through the setters and pass the object
 * between components as a parcel. getSelectedItems turns the active settings into a list of
 * FilterObject entries, each with an icon resource and a key string. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.pelnonix.android.gas.srp;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.filter.FilterObject;

import java.util.ArrayList;

public class GasStationFilters implements Parcelable {
    public boolean hasAutoRepair() {
        return hasAutoRepair;
    }

    public boolean hasCarWash() {
        // The car wash flag is stored in the field named hasCarWash; the getter and setter both
        // use it.
        return hasCarWash;
    }

    public boolean hasEatery() {
        return hasEatery;
    }

    public boolean hasEmergencyService() {
        return hasEmergencyService;
    }

    public boolean hasStore() {
        return hasStore;
    }

    public boolean isHasAtm() {
        return hasAtm;
    }

    public boolean isHasCashDiscount() {
        return hasCashDiscount;
    }

    public boolean isOpen247() {
        return isOpen247;
    }

    private boolean hasCashDiscount;
    private boolean hasAtm;
    private boolean hasAutoRepair;
    private boolean hasEmergencyService;
    private boolean isOpen247;
    private boolean hasCarWash;
    private boolean hasStore;
    private boolean hasEatery;

    /**
     * Brand selection value; getSelectedItems adds a brand entry only when it is above 1.
     */
    public int getGasBrandSelect() {
        return gasBrandSelect;
    }

    /**
     * Builds a new list on each call in a fixed order: brand first, then emergency service, cash
     * discount, ATM, auto repair, 24 hours, car wash, store, eatery. Each amenity entry has no
     * name, a white icon and a "key:value" string; e.g. with ATM and car wash set and brand select
     * 0, the list holds two entries, ATM then car wash. With nothing set the list is empty.
     */
    public ArrayList<FilterObject> getSelectedItems() {
        ArrayList<FilterObject> filterObjects = new ArrayList<>();

        // Values 0 and 1 add no brand entry; e.g. 2 adds one entry named gasName with no icon and
        // an empty key, carrying 2 as its selection.
        if (getGasBrandSelect() > 1) {
            FilterObject filterObject = new FilterObject(gasName, 0, "");
            filterObject.setSelect(gasBrandSelect);
            filterObjects.add(filterObject);

        }
        if (hasEmergencyService()) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_emergency_white, "uber_service:Emergency Service");
            filterObjects.add(filterObject);
        }
        if (hasCashDiscount) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_cash_discount_white, "uber_service:Cash Discount");
            filterObjects.add(filterObject);
        }
        if (hasAtm) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_atm_white, "uber_service:ATM");
            filterObjects.add(filterObject);
        }
        if (hasAutoRepair) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_repair_white, "uber_service:Auto Repair");
            filterObjects.add(filterObject);
        }
        if (isOpen247()) {
            // The 24-hour entry uses a different key prefix from the other amenity entries.
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_24_hrs_white, "24_hours:1");
            filterObjects.add(filterObject);
        }
        if (hasCarWash()) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_carwash_white, "uber_service:Car Wash");
            filterObjects.add(filterObject);
        }
        if (hasStore()) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_store_white, "uber_service:Store");
            filterObjects.add(filterObject);
        }
        if (hasEatery()) {
            FilterObject filterObject = new FilterObject(null, R.drawable.ic_gas_amenities_eatery_white, "uber_service:Eatery");
            filterObjects.add(filterObject);
        }
        return filterObjects;

    }

    /**
     * Set to 0 by the public constructor, so no brand entry appears until it is set above 1.
     */
    private int gasBrandSelect;

    /**
     * Carried through the parcel with the other fields; getSelectedItems does not read it.
     */
    private boolean reset;
    /**
     * Used as the name of the brand entry; it may be null, which writeString and readString carry
     * through.
     */
    private String gasName;

    public GasStationFilters() {
        gasBrandSelect = 0;
    }

    /**
     * Reads in the exact order writeToParcel writes: eight amenity bytes, the reset byte, then the
     * int and the string. Any nonzero byte reads as true.
     */
    protected GasStationFilters(Parcel in) {
        hasCashDiscount = in.readByte() != 0;
        hasAtm = in.readByte() != 0;
        hasAutoRepair = in.readByte() != 0;
        hasEmergencyService = in.readByte() != 0;
        isOpen247 = in.readByte() != 0;
        hasCarWash = in.readByte() != 0;
        hasStore = in.readByte() != 0;
        hasEatery = in.readByte() != 0;
        reset = in.readByte() != 0;
        gasBrandSelect = in.readInt();
        gasName = in.readString();
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public void setHasCashDiscount(boolean hasCashDiscount) {
        this.hasCashDiscount = hasCashDiscount;
    }

    public void setHasAtm(boolean hasAtm) {
        this.hasAtm = hasAtm;
    }

    public void setHasAutoRepair(boolean hasAutoRepair) {
        this.hasAutoRepair = hasAutoRepair;
    }

    public void setHasEmergencyService(boolean hasEmergencyService) {
        this.hasEmergencyService = hasEmergencyService;
    }

    public void setOpen247(boolean isOpen247) {
        this.isOpen247 = isOpen247;
    }

    public void setHasCarWash(boolean hasCarWash) {
        this.hasCarWash = hasCarWash;
    }

    public void setHasStore(boolean hasStore) {
        this.hasStore = hasStore;
    }

    public void setHasEatery(boolean hasEatery) {
        this.hasEatery = hasEatery;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setGasBrandSelect(int gasBrandSelect) {
        this.gasBrandSelect = gasBrandSelect;
    }

    /**
     * Used by the platform to rebuild single instances and arrays from parcels.
     */
    public static final Creator<GasStationFilters> CREATOR = new Creator<GasStationFilters>() {
        @Override
        public GasStationFilters createFromParcel(Parcel in) {
            return new GasStationFilters(in);
        }

        @Override
        public GasStationFilters[] newArray(int size) {
            return new GasStationFilters[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 or 0; the order must match the Parcel constructor or the
        // flags swap on read.
        dest.writeByte((byte) (hasCashDiscount ? 1 : 0));
        dest.writeByte((byte) (hasAtm ? 1 : 0));
        dest.writeByte((byte) (hasAutoRepair ? 1 : 0));
        dest.writeByte((byte) (hasEmergencyService ? 1 : 0));
        dest.writeByte((byte) (isOpen247 ? 1 : 0));
        dest.writeByte((byte) (hasCarWash ? 1 : 0));
        dest.writeByte((byte) (hasStore ? 1 : 0));
        dest.writeByte((byte) (hasEatery ? 1 : 0));
        dest.writeByte((byte) (reset ? 1 : 0));
        dest.writeInt(gasBrandSelect);
        dest.writeString(gasName);
    }
}
