/*
 * Wraps a UPnP device for display. toString gives the device's friendly name, optionally followed
 * by its extended information. Equality and hashing follow only the wrapped device, so a wrapper
 * with the extended flag and one without it compare equal.
 */
package com.bridalio.dlna;

import org.droidupnp.model.upnp.IUpnpDevice;

public class DeviceDisplay {
    private final IUpnpDevice device;
    private final boolean extendedInformation;

    public DeviceDisplay(IUpnpDevice device, boolean extendedInformation) {
        this.device = device;
        this.extendedInformation = extendedInformation;
    }
    public DeviceDisplay(IUpnpDevice device) {
        this(device, false);
    }

    public IUpnpDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceDisplay that = (DeviceDisplay) o;

        return device.equals(that.device);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }

    @Override
    public String toString() {
        String name;
        if (device == null)
            name = "";
        else {
            name = getDevice().getFriendlyName();
            // When the flag is set, the extended information is appended directly after the name
            // with no separator.
            if(extendedInformation)
                name = name + getDevice().getExtendedInformation();
        }
        return name;
    }
}
