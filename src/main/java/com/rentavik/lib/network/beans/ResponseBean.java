/*
 * Holds a network response as a Serializable object tree. The outer ResponseBean carries
 * response-level values and an array of ResponseData entries; each entry may hold one AdType with
 * three size values, a cookie array and several counter strings. Every field has a getter, while
 * only ResponseData has setters, for ten of its fields. All three classes define equals, hashCode
 * and toString over a chosen subset of their fields, and the outer class compares, hashes and
 * prints its entries through ResponseData's own methods. ResponseData's getValid...Array methods
 * merge a single counter string with its array form into one non-empty array.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Java serialization of an instance also writes its ResponseData entries, their AdType and every
 * non-null cookie array, so CookieHolder must be Serializable for an instance holding cookies to
 * serialize.
 */
public class ResponseBean implements Serializable{

    /**
     * Static nested, so an entry can be built or deserialized without an enclosing ResponseBean;
     * each entry is one element of the outer data array and carries its own cookie array.
     */
    public static class ResponseData implements Serializable{

        /**
         * Each of the three Integer values may be null, and every comparison and hash below treats
         * null as a value that equals only null.
         */
        public static class AdType implements Serializable {

            /** auto generated serial version uid */
            private static final long serialVersionUID = -3474964294422289469L;

            private Integer extendedProperty;
            private Integer height;
            private Integer width;

            public Integer getExtendedProperty() {
                return extendedProperty;
            }

            public Integer getHeight() {
                return height;
            }

            public Integer getWidth() {
                return width;
            }

            /**
             * Folds the three values in declaration order from a seed of 1, with null counting as
             * 0. For example, extendedProperty null, height 50 and width 320 give 31, then
             * 31*31+50 = 1011, then 31*1011+320 = 31661; all three null gives 29791.
             */
            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((extendedProperty == null) ? 0 : extendedProperty.hashCode());
                result = prime * result + ((height == null) ? 0 : height.hashCode());
                result = prime * result + ((width == null) ? 0 : width.hashCode());
                return result;
            }

            /**
             * Uses getClass rather than instanceof, so an instance of a subclass never equals a
             * plain AdType; two instances are equal only when all three values match.
             */
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                AdType other = (AdType) obj;
                if (extendedProperty == null) {
                    if (other.extendedProperty != null) {
                        return false;
                    }
                } else if (!extendedProperty.equals(other.extendedProperty)) {
                    return false;
                }
                if (height == null) {
                    if (other.height != null) {
                        return false;
                    }
                } else if (!height.equals(other.height)) {
                    return false;
                }
                if (width == null) {
                    if (other.width != null) {
                        return false;
                    }
                } else if (!width.equals(other.width)) {
                    return false;
                }
                return true;
            }

            /**
             * Absent values print as the text null, e.g. [extendedProperty=null, height=50,
             * width=320]; ResponseData.toString embeds this text.
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("[extendedProperty=");
                builder.append(extendedProperty);
                builder.append(", height=");
                builder.append(height);
                builder.append(", width=");
                builder.append(width);
                builder.append("]");
                return builder.toString();
            }
        }

        /**
         * Must stay unchanged for previously serialized ResponseData bytes to keep deserializing;
         * a different value makes reading them fail with InvalidClassException.
         */
        private static final long serialVersionUID = 150875871700056930L;

        private CookieHolder[] cookie;
        private AdType adType;

        private Integer aoid;
        private Integer crid;
        private Integer adPool;
        private String clkData;
        private Integer dataType;
        private Integer destType;
        private String iTrkData;
        private String data;
        private String imageUrl;
        private String adText;
        private String name;
        private String parms;
        private Integer textAdType;
        /**
         * isInterstitial and interstitialShowtime, like data, url and sessionLength, take no part
         * in equals, hashCode or toString.
         */
        private Integer isInterstitial;
        private Integer interstitialShowtime;
        private String videoUrl;
        private String url;
        private Integer sessionLength;

        /**
         * cbia, cbma and cbea override cbi, cbm and cbe in the getValid...Array methods whenever
         * they hold an element; cbca has no single-value partner. None of the four arrays is
         * compared, hashed or printed.
         */
        private String[] cbia;
        private String[] cbma;
        private String[] cbea;
        private String[] cbca;

        /**
         * Fallbacks used only when the matching array is null or empty; unlike the arrays, these
         * three take part in equals and hashCode.
         */
        private String cbi;
        private String cbm;
        private String cbe;


        public String getVideoUrl() {
            return videoUrl;
        }

        /**
         * This method returns not empty array of cross promotion clickcounters
         */
        public String[] getValidCbeArray() {
          // Delegates to getArray, so a non-empty cbea is returned as is; otherwise the result is
          // a one-element array holding cbe, and that element is null when cbe is unset. The two
          // methods below apply the same rule to cbi/cbia and cbm/cbma.
          return getArray(this.cbe, this.cbea);
        }

        /**
         * This method returns not empty array of cross promotion impression counters
         */
        public String[] getValidCbiArray() {
          return getArray(this.cbi, this.cbia);
        }

        /**
         * This method returns not empty array of cross promotion miss counters
         */
        public String[] getValidCbmArray() {
          return getArray(this.cbm, this.cbma);
        }

        /**
         * Return propertyArray if it is not null and has at least one element.
         * Otherwise return array with one element - property
         * @param property - one string value
         * @param propertyArray - array of strings
         * @return not empty string array
         */
        private static String[] getArray(final String property, final String[] propertyArray) {
          // Worked cases: property "a" with array null or {} gives a new array {"a"}; array
          // {"b","c"} gives that same array object back. The result is never null or empty, but
          // its single element can be null.
          String[] retArray;
          if (propertyArray == null || propertyArray.length <= 0) {
            retArray = new String[] {property};
          } else {
            // The stored array itself is returned, not a copy, so a caller writing into the result
            // changes this entry's field.
            retArray = propertyArray;
          }
          return retArray;
        }


        public void setVideoUrl(final String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getCbi() {
            return this.cbi;
        }
        public void setCbi(final String cbi) {
            this.cbi = cbi;
        }

        public String getCbm() {
            return this.cbm;
        }
        public void setCbm(final String cbm) {
            this.cbm = cbm;
        }

        public String getCbe() {
            return this.cbe;
        }
        public void setCbe(final String cbe) {
            this.cbe = cbe;
        }

        public Integer getAdPool() {
            return adPool;
        }

        public AdType getAdType() {
            return adType;
        }

        public void setAdType(final AdType adType) {
            this.adType = adType;
        }

        public Integer getAoid() {
            return aoid;
        }

        public String getClkData() {
            return clkData;
        }

        public CookieHolder[] getCookie() {
            return cookie;
        }

        public Integer getCrid() {
            return crid;
        }

        public Integer getDataType() {
            return dataType;
        }

        public Integer getDestType() {
            return destType;
        }

        public String getiTrkData() {
            return iTrkData;
        }

        public Integer getTextAdType() {
            return textAdType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAdText() {
            return adText;
        }

        public String getName() {
            return name;
        }

        public String getParms() {
            return parms;
        }

        /**
         * Compares 18 fields with null-aware equals. data, isInterstitial, interstitialShowtime,
         * url, sessionLength and the arrays cbia, cbma, cbea and cbca are left out, so entries
         * differing only in those count as equal. hashCode uses the same 18 fields, which keeps
         * equal entries hashing alike; a field added to one must be added to the other.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            // instanceof is false for null, so no separate null check is needed; it also lets an
            // instance of a subclass pass this check.
            if (!(o instanceof ResponseData)) {
                return false;
            }

            final ResponseData that = (ResponseData) o;

            if (adPool != null ? !adPool.equals(that.adPool) : that.adPool != null) {
                return false;
            }
            if (adText != null ? !adText.equals(that.adText) : that.adText != null) {
                return false;
            }
            // Delegates to AdType.equals, so two distinct AdType objects with the same three
            // values match.
            if (adType != null ? !adType.equals(that.adType) : that.adType != null) {
                return false;
            }
            if (aoid != null ? !aoid.equals(that.aoid) : that.aoid != null) {
                return false;
            }
            if (cbe != null ? !cbe.equals(that.cbe) : that.cbe != null) {
                return false;
            }
            if (cbi != null ? !cbi.equals(that.cbi) : that.cbi != null) {
                return false;
            }
            if (cbm != null ? !cbm.equals(that.cbm) : that.cbm != null) {
                return false;
            }
            if (clkData != null ? !clkData.equals(that.clkData) : that.clkData != null) {
                return false;
            }
            // Arrays.equals treats two null arrays as equal and a null and a non-null array as
            // different; otherwise it needs the same length and CookieHolder.equals to hold at
            // each index.
            if (!Arrays.equals(cookie, that.cookie)) {
                return false;
            }
            if (crid != null ? !crid.equals(that.crid) : that.crid != null) {
                return false;
            }
            if (dataType != null ? !dataType.equals(that.dataType) : that.dataType != null) {
                return false;
            }
            if (destType != null ? !destType.equals(that.destType) : that.destType != null) {
                return false;
            }
            if (iTrkData != null ? !iTrkData.equals(that.iTrkData) : that.iTrkData != null) {
                return false;
            }
            if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
                return false;
            }
            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (parms != null ? !parms.equals(that.parms) : that.parms != null) {
                return false;
            }
            if (textAdType != null ? !textAdType.equals(that.textAdType) : that.textAdType != null) {
                return false;
            }
            if (videoUrl != null ? !videoUrl.equals(that.videoUrl) : that.videoUrl != null) {
                return false;
            }

            return true;
        }

        /**
         * Starts from adPool's hash instead of a seed, so an entry whose 18 compared fields are
         * all null hashes to 0. Each further field multiplies by 31 and adds its hash, wrapping on
         * int overflow.
         */
        @Override
        public int hashCode() {
            int result = adPool != null ? adPool.hashCode() : 0;
            result = 31 * result + (adType != null ? adType.hashCode() : 0);
            result = 31 * result + (aoid != null ? aoid.hashCode() : 0);
            result = 31 * result + (clkData != null ? clkData.hashCode() : 0);
            result = 31 * result + (cookie != null ? Arrays.hashCode(cookie) : 0);
            result = 31 * result + (crid != null ? crid.hashCode() : 0);
            result = 31 * result + (dataType != null ? dataType.hashCode() : 0);
            result = 31 * result + (destType != null ? destType.hashCode() : 0);
            result = 31 * result + (iTrkData != null ? iTrkData.hashCode() : 0);
            result = 31 * result + (textAdType != null ? textAdType.hashCode() : 0);
            result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
            result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
            result = 31 * result + (adText != null ? adText.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (parms != null ? parms.hashCode() : 0);
            result = 31 * result + (cbi != null ? cbi.hashCode() : 0);
            result = 31 * result + (cbm != null ? cbm.hashCode() : 0);
            result = 31 * result + (cbe != null ? cbe.hashCode() : 0);
            return result;
        }

        /**
         * Prints 14 fields; videoUrl, the cb strings and arrays and the fields equals ignores are
         * not shown. adType appears through AdType.toString and a null field as the text null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResponseData: [adPool=");
            builder.append(adPool);
            builder.append(", adText=");
            builder.append(adText);
            builder.append(", adType=");
            builder.append(adType);
            builder.append(", aoid=");
            builder.append(aoid);
            builder.append(", clkData=");
            builder.append(clkData);
            builder.append(", cookie=");
            // Arrays.toString prints null for a null array and otherwise lists each CookieHolder's
            // toString in brackets.
            builder.append(Arrays.toString(cookie));
            builder.append(", crid=");
            builder.append(crid);
            builder.append(", dataType=");
            builder.append(dataType);
            builder.append(", destType=");
            builder.append(destType);
            builder.append(", iTrkData=");
            builder.append(iTrkData);
            builder.append(", imageUrl=");
            builder.append(imageUrl);
            builder.append(", name=");
            builder.append(name);
            builder.append(", parms=");
            builder.append(parms);
            builder.append(", textAdType=");
            builder.append(textAdType);
            builder.append("]");
            return builder.toString();
        }
        public String getData() {
            return data;
        }
        public Integer getIsInterstitial() {
            return isInterstitial;
        }
        public Integer getInterstitialShowtime() {
            return interstitialShowtime;
        }
        public String getUrl() {
            return url;
        }

        public Integer getSessionLength() {
            return sessionLength;
        }

        public void setSessionLength(final Integer sessionLength) {
            this.sessionLength = sessionLength;
        }

        /**
         * These raw accessors return the stored array, which may be null or empty, while
         * getValidCbiArray and its siblings apply the fallback to the single string.
         */
        public String[] getCbia() {
            return cbia;
        }

        public void setCbia(final String[] cbia) {
            this.cbia = cbia;
        }

        public String[] getCbma() {
            return cbma;
        }

        public void setCbma(final String[] cbma) {
            this.cbma = cbma;
        }

        public String[] getCbea() {
            return cbea;
        }

        public void setCbea(final String[] cbea) {
            this.cbea = cbea;
        }

        public String[] getCbca() {
            return cbca;
        }

        public void setCbca(final String[] cbca) {
            this.cbca = cbca;
        }
    }

    /** auto generated serial version uid */
    private static final long serialVersionUID = -9018742019102277718L;

    private String Id;
    private String color;
    /**
     * Response-level cookies, separate from the cookie array on each ResponseData entry.
     */
    private CookieHolder[] cookie;
    /**
     * May be null; compared, hashed and printed element by element through ResponseData's methods.
     */
    private ResponseData[] data;
    private Integer height;
    private String message;
    /**
     * offer is reachable only through getOffer and takes no part in equals, hashCode or toString.
     */
    private Integer offer;
    private String trans;
    private String type;
    private Integer width;

    public String getId() {
        return Id;
    }
    public String getColor() {
        return color;
    }
    public CookieHolder[] getCookie() {
        return cookie;
    }
    public ResponseData[] getData() {
        return data;
    }
    public Integer getHeight() {
        return height;
    }
    public String getMessage() {
        return message;
    }
    public String getTrans() {
        return trans;
    }
    public String getType() {
        return type;
    }
    public Integer getWidth() {
        return width;
    }

    /**
     * Seeds with 1 and folds nine fields, all but offer, multiplying by 31 at each step with int
     * overflow wrapping. Arrays.hashCode yields 0 for a null array and otherwise combines element
     * hashes, so data contributes through each ResponseData.hashCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((Id == null) ? 0 : Id.hashCode());
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + Arrays.hashCode(cookie);
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + ((height == null) ? 0 : height.hashCode());
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        result = prime * result + ((trans == null) ? 0 : trans.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((width == null) ? 0 : width.hashCode());
        return result;
    }

    /**
     * Uses getClass, so only two objects of exactly this class can be equal; the nine fields
     * hashed above are compared, null matching only null.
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
        ResponseBean other = (ResponseBean) obj;
        if (Id == null) {
            if (other.Id != null) {
                return false;
            }
        } else if (!Id.equals(other.Id)) {
            return false;
        }
        if (color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!color.equals(other.color)) {
            return false;
        }
        if (!Arrays.equals(cookie, other.cookie)) {
            return false;
        }
        // Element-wise ResponseData.equals, so responses whose entries differ only in fields that
        // class ignores, such as url, still compare equal.
        if (!Arrays.equals(data, other.data)) {
            return false;
        }
        if (height == null) {
            if (other.height != null) {
                return false;
            }
        } else if (!height.equals(other.height)) {
            return false;
        }
        if (message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!message.equals(other.message)) {
            return false;
        }
        if (trans == null) {
            if (other.trans != null) {
                return false;
            }
        } else if (!trans.equals(other.trans)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        if (width == null) {
            if (other.width != null) {
                return false;
            }
        } else if (!width.equals(other.width)) {
            return false;
        }
        return true;
    }

    /**
     * Prints the nine compared fields, with height and width before message; data expands to each
     * entry's ResponseData.toString, and an unset array prints as data=null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Response: [");
        builder.append("Id=");
        builder.append(Id);
        builder.append(" ,color=");
        builder.append(color);
        builder.append(", cookie=");
        builder.append(Arrays.toString(cookie));
        builder.append(", data=");
        builder.append(Arrays.toString(data));
        builder.append(", height=");
        builder.append(height);
        builder.append(", width=");
        builder.append(width);
        builder.append(", message=");
        builder.append(message);
        builder.append(", trans=");
        builder.append(trans);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    public Integer getOffer() {
        return offer;
    }

}
