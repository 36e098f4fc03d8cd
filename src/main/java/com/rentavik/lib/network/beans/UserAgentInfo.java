/*
 * Collects platform and device descriptors and renders them as one bracketed key=value string
 * through toString. v and Platform are fixed at "1" and "Android" with no setters, Build starts as
 * Constants.SDK_VERSION and can be replaced, and the other five stay null until their setters run.
 * Only ScreenResolution has a getter, so toString is the other way the values leave the object.
 * equals and hashCode both cover all eight fields.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.util.Constants;

import java.text.MessageFormat;

public class UserAgentInfo {
    private String v = "1";
    private String Platform =  "Android";
    private String PlatformVersion;
    private String Device;
    private String DeviceFamily;
    private String Build;
    private String Density;
    private String ScreenResolution;

    /**
     * The initializers of v and Platform run before this body, so a new instance already has three
     * non-null values.
     */
    public UserAgentInfo() {
        Build = Constants.SDK_VERSION;
    }

    public void setPlatformVersion(final String platformVersion) {
        this.PlatformVersion = platformVersion;
    }

    public void setDevice(final String device) {
        this.Device = device;
    }

    public void setDeviceFamily(final String deviceFamily) {
        this.DeviceFamily = deviceFamily;
    }

    public void setBuild(final String build) {
        this.Build = build;
    }

    public void setDensity(final String density) {
        this.Density = density;
    }

    @Override
    public String toString() {
        // All eight arguments are Strings, so MessageFormat inserts them without number or date
        // formatting and shows an unset one as null; after only setDevice("X"), the output starts
        // [v=1, Platform=Android, PlatformVersion=null, Device=X. The pattern has no apostrophes,
        // which MessageFormat would read as the start of quoted text.
        return MessageFormat.format("[v={0}, Platform={1}, PlatformVersion={2}, Device={3}, DeviceFamily={4}, Build={5}, Density={6}, ScreenResolution={7}]",
            v, Platform, PlatformVersion, Device, DeviceFamily,
                Build, Density, ScreenResolution);

    }

    /**
     * @return the screenResolution
     */
    public String getScreenResolution() {
        return ScreenResolution;
    }

    /**
     * @param screenResolution the screenResolution to set
     */
    public void setScreenResolution(String screenResolution) {
        this.ScreenResolution = screenResolution;
    }

    /**
     * Folds the fields in alphabetical order from a seed of 1, null counting as 0; equals below
     * checks the same eight fields, so a field added to one must be added to the other.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((Build == null) ? 0 : Build.hashCode());
        result = prime * result + ((Density == null) ? 0 : Density.hashCode());
        result = prime * result + ((Device == null) ? 0 : Device.hashCode());
        result = prime * result + ((DeviceFamily == null) ? 0 : DeviceFamily.hashCode());
        result = prime * result + ((Platform == null) ? 0 : Platform.hashCode());
        result = prime * result + ((PlatformVersion == null) ? 0 : PlatformVersion.hashCode());
        result = prime * result + ((ScreenResolution == null) ? 0 : ScreenResolution.hashCode());
        result = prime * result + ((v == null) ? 0 : v.hashCode());
        return result;
    }

    /**
     * Uses getClass, so a subclass instance never equals a plain UserAgentInfo; every field must
     * match, null matching only null.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserAgentInfo other = (UserAgentInfo) obj;
        if (Build == null) {
            if (other.Build != null) {
                return false;
            }
        } else if (!Build.equals(other.Build)) {
            return false;
        }
        if (Density == null) {
            if (other.Density != null) {
                return false;
            }
        } else if (!Density.equals(other.Density)) {
            return false;
        }
        if (Device == null) {
            if (other.Device != null) {
                return false;
            }
        } else if (!Device.equals(other.Device)) {
            return false;
        }
        if (DeviceFamily == null) {
            if (other.DeviceFamily != null) {
                return false;
            }
        } else if (!DeviceFamily.equals(other.DeviceFamily)) {
            return false;
        }
        if (Platform == null) {
            if (other.Platform != null) {
                return false;
            }
        } else if (!Platform.equals(other.Platform)) {
            return false;
        }
        if (PlatformVersion == null) {
            if (other.PlatformVersion != null) {
                return false;
            }
        } else if (!PlatformVersion.equals(other.PlatformVersion)) {
            return false;
        }
        if (ScreenResolution == null) {
            if (other.ScreenResolution != null) {
                return false;
            }
        } else if (!ScreenResolution.equals(other.ScreenResolution)) {
            return false;
        }
        if (v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!v.equals(other.v)) {
            return false;
        }
        return true;
    }
}
