/*
 * Carries one sign-in configuration: a position made of latitude, longitude and address text, a
 * remark, and four clock times (morning in and out, afternoon in and out), each stored as a
 * separate hour and minute Integer. Every field is a boxed type, so null stands for a value never
 * set, and nothing here checks ranges such as 0 to 23 or 0 to 59. equals, hashCode and toString
 * all read the same twelve fields through the getters, and every setter returns the instance so
 * calls can be chained. SignSetDate builds a new instance that holds only the eight time fields of
 * another.
 */
package com.zalvodex.app.Feature.Sign;

public class SignSet {
    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * 位置描述
     */
    private String address;

    /**
     * 备注
     */
    private String remark;

    /**
     * 上午 签到时间
     */
    private Integer inTimeHourMorn;
    /**
     * Minute half of the morning sign-in time whose hour sits just above; hour and minute are
     * separate fields, read and written independently, so one can be set while the other stays
     * null.
     */
    private Integer inTimeMinuteMorn;

    /**
     * 上午 签退时间
     */
    private Integer outTimeHourMorn;
    /**
     * Minute half of the morning sign-out time, paired with the hour field above in the same way.
     */
    private Integer outTimeMinuteMorn;

    /**
     * 下午 签到时间
     */
    private Integer inTimeHourAfter;
    /**
     * Minute half of the afternoon sign-in time, paired with the hour field above.
     */
    private Integer inTimeMinuteAfter;

    /**
     * 下午 签退时间
     */
    private Integer outTimeHourAfter;
    /**
     * Minute half of the afternoon sign-out time, paired with the hour field above.
     */
    private Integer outTimeMinuteAfter;

    /**
     * Static, so one value is shared by every instance; it takes part in none of equals, hashCode
     * or toString.
     */
    private static Integer id = 0;

    /**
     * Leaves all twelve fields null; the chained setters can then fill them in one expression.
     */
    public SignSet() {
    }

    /**
     * Sets only the position; address, remark and all eight time fields stay null.
     */
    public SignSet(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Reads the eight time getters of the argument, so a null argument throws
     * NullPointerException; position, address and remark of the result stay null, and since
     * Integer objects are immutable the copy shares nothing mutable with the source.
     */
    public static SignSet SignSetDate(SignSet signSet) {
        // 仅复制上午、下午的签到签退时间
        SignSet result = new SignSet();
        result.setInTimeHourMorn(signSet.getInTimeHourMorn());
        result.setInTimeMinuteMorn(signSet.getInTimeMinuteMorn());
        result.setOutTimeHourMorn(signSet.getOutTimeHourMorn());
        result.setOutTimeMinuteMorn(signSet.getOutTimeMinuteMorn());
        result.setInTimeHourAfter(signSet.getInTimeHourAfter());
        result.setInTimeMinuteAfter(signSet.getInTimeMinuteAfter());
        result.setOutTimeHourAfter(signSet.getOutTimeHourAfter());
        result.setOutTimeMinuteAfter(signSet.getOutTimeMinuteAfter());
        return result;
    }

    /**
     * Sets only the morning sign-in and sign-out times; the afternoon times, position, address and
     * remark stay null.
     */
    public SignSet(Integer inTimeHourMorn, Integer inTimeMinuteMorn, Integer outTimeHourMorn, Integer outTimeMinuteMorn) {
        this.inTimeHourMorn = inTimeHourMorn;
        this.inTimeMinuteMorn = inTimeMinuteMorn;
        this.outTimeHourMorn = outTimeHourMorn;
        this.outTimeMinuteMorn = outTimeMinuteMorn;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SignSet)) return false;
        final SignSet other = (SignSet) o;
        // Asking the other object's canEqual as well keeps equality symmetric when a subclass
        // overrides canEqual to reject plain SignSet instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$latitude = this.getLatitude();
        final Object other$latitude = other.getLatitude();
        if (this$latitude == null ? other$latitude != null : !this$latitude.equals(other$latitude)) return false;
        final Object this$longitude = this.getLongitude();
        final Object other$longitude = other.getLongitude();
        if (this$longitude == null ? other$longitude != null : !this$longitude.equals(other$longitude)) return false;
        final Object this$address = this.getAddress();
        final Object other$address = other.getAddress();
        if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$inTimeHourMorn = this.getInTimeHourMorn();
        final Object other$inTimeHourMorn = other.getInTimeHourMorn();
        if (this$inTimeHourMorn == null ? other$inTimeHourMorn != null : !this$inTimeHourMorn.equals(other$inTimeHourMorn))
            return false;
        final Object this$inTimeMinuteMorn = this.getInTimeMinuteMorn();
        final Object other$inTimeMinuteMorn = other.getInTimeMinuteMorn();
        if (this$inTimeMinuteMorn == null ? other$inTimeMinuteMorn != null : !this$inTimeMinuteMorn.equals(other$inTimeMinuteMorn))
            return false;
        final Object this$outTimeHourMorn = this.getOutTimeHourMorn();
        final Object other$outTimeHourMorn = other.getOutTimeHourMorn();
        if (this$outTimeHourMorn == null ? other$outTimeHourMorn != null : !this$outTimeHourMorn.equals(other$outTimeHourMorn))
            return false;
        final Object this$outTimeMinuteMorn = this.getOutTimeMinuteMorn();
        final Object other$outTimeMinuteMorn = other.getOutTimeMinuteMorn();
        if (this$outTimeMinuteMorn == null ? other$outTimeMinuteMorn != null : !this$outTimeMinuteMorn.equals(other$outTimeMinuteMorn))
            return false;
        final Object this$inTimeHourAfter = this.getInTimeHourAfter();
        final Object other$inTimeHourAfter = other.getInTimeHourAfter();
        if (this$inTimeHourAfter == null ? other$inTimeHourAfter != null : !this$inTimeHourAfter.equals(other$inTimeHourAfter))
            return false;
        final Object this$inTimeMinuteAfter = this.getInTimeMinuteAfter();
        final Object other$inTimeMinuteAfter = other.getInTimeMinuteAfter();
        if (this$inTimeMinuteAfter == null ? other$inTimeMinuteAfter != null : !this$inTimeMinuteAfter.equals(other$inTimeMinuteAfter))
            return false;
        final Object this$outTimeHourAfter = this.getOutTimeHourAfter();
        final Object other$outTimeHourAfter = other.getOutTimeHourAfter();
        if (this$outTimeHourAfter == null ? other$outTimeHourAfter != null : !this$outTimeHourAfter.equals(other$outTimeHourAfter))
            return false;
        final Object this$outTimeMinuteAfter = this.getOutTimeMinuteAfter();
        final Object other$outTimeMinuteAfter = other.getOutTimeMinuteAfter();
        if (this$outTimeMinuteAfter == null ? other$outTimeMinuteAfter != null : !this$outTimeMinuteAfter.equals(other$outTimeMinuteAfter))
            return false;
        return true;
    }

    /**
     * Hook read by equals; a subclass that adds fields can override it to refuse comparison with
     * the base type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SignSet;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals checks them, multiplying the running value by
        // 59 and adding each field's hash, or 43 for null: with latitude and longitude both null
        // the first two steps give 1*59+43 = 102 and 102*59+43 = 6061. Int overflow wraps
        // silently, which does no harm to a hash, and since both methods read the same fields,
        // equal objects get equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $latitude = this.getLatitude();
        result = result * PRIME + ($latitude == null ? 43 : $latitude.hashCode());
        final Object $longitude = this.getLongitude();
        result = result * PRIME + ($longitude == null ? 43 : $longitude.hashCode());
        final Object $address = this.getAddress();
        result = result * PRIME + ($address == null ? 43 : $address.hashCode());
        final Object $remark = this.getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $inTimeHourMorn = this.getInTimeHourMorn();
        result = result * PRIME + ($inTimeHourMorn == null ? 43 : $inTimeHourMorn.hashCode());
        final Object $inTimeMinuteMorn = this.getInTimeMinuteMorn();
        result = result * PRIME + ($inTimeMinuteMorn == null ? 43 : $inTimeMinuteMorn.hashCode());
        final Object $outTimeHourMorn = this.getOutTimeHourMorn();
        result = result * PRIME + ($outTimeHourMorn == null ? 43 : $outTimeHourMorn.hashCode());
        final Object $outTimeMinuteMorn = this.getOutTimeMinuteMorn();
        result = result * PRIME + ($outTimeMinuteMorn == null ? 43 : $outTimeMinuteMorn.hashCode());
        final Object $inTimeHourAfter = this.getInTimeHourAfter();
        result = result * PRIME + ($inTimeHourAfter == null ? 43 : $inTimeHourAfter.hashCode());
        final Object $inTimeMinuteAfter = this.getInTimeMinuteAfter();
        result = result * PRIME + ($inTimeMinuteAfter == null ? 43 : $inTimeMinuteAfter.hashCode());
        final Object $outTimeHourAfter = this.getOutTimeHourAfter();
        result = result * PRIME + ($outTimeHourAfter == null ? 43 : $outTimeHourAfter.hashCode());
        final Object $outTimeMinuteAfter = this.getOutTimeMinuteAfter();
        result = result * PRIME + ($outTimeMinuteAfter == null ? 43 : $outTimeMinuteAfter.hashCode());
        return result;
    }

    /**
     * Each setter assigns one field and returns this, so a caller can write new
     * SignSet().setLatitude(lat).setLongitude(lng) in one expression.
     */
    public SignSet setAddress(final String address) {
        this.address = address;
        return this;
    }

    public SignSet setInTimeHourAfter(final Integer inTimeHourAfter) {
        this.inTimeHourAfter = inTimeHourAfter;
        return this;
    }

    public SignSet setInTimeHourMorn(final Integer inTimeHourMorn) {
        this.inTimeHourMorn = inTimeHourMorn;
        return this;
    }

    public SignSet setInTimeMinuteAfter(final Integer inTimeMinuteAfter) {
        this.inTimeMinuteAfter = inTimeMinuteAfter;
        return this;
    }

    public SignSet setInTimeMinuteMorn(final Integer inTimeMinuteMorn) {
        this.inTimeMinuteMorn = inTimeMinuteMorn;
        return this;
    }

    public SignSet setLatitude(final Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public SignSet setLongitude(final Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public SignSet setOutTimeHourAfter(final Integer outTimeHourAfter) {
        this.outTimeHourAfter = outTimeHourAfter;
        return this;
    }

    public SignSet setOutTimeHourMorn(final Integer outTimeHourMorn) {
        this.outTimeHourMorn = outTimeHourMorn;
        return this;
    }

    public SignSet setOutTimeMinuteAfter(final Integer outTimeMinuteAfter) {
        this.outTimeMinuteAfter = outTimeMinuteAfter;
        return this;
    }

    public SignSet setOutTimeMinuteMorn(final Integer outTimeMinuteMorn) {
        this.outTimeMinuteMorn = outTimeMinuteMorn;
        return this;
    }

    public SignSet setRemark(final String remark) {
        this.remark = remark;
        return this;
    }

    @Override
    public String toString() {
        // Prints the twelve fields in declaration order; a null field appears as the text null
        // through string concatenation.
        return "SignSet(latitude=" + this.getLatitude() + ", longitude=" + this.getLongitude() + ", address=" + this.getAddress() + ", remark=" + this.getRemark() + ", inTimeHourMorn=" + this.getInTimeHourMorn() + ", inTimeMinuteMorn=" + this.getInTimeMinuteMorn() + ", outTimeHourMorn=" + this.getOutTimeHourMorn() + ", outTimeMinuteMorn=" + this.getOutTimeMinuteMorn() + ", inTimeHourAfter=" + this.getInTimeHourAfter() + ", inTimeMinuteAfter=" + this.getInTimeMinuteAfter() + ", outTimeHourAfter=" + this.getOutTimeHourAfter() + ", outTimeMinuteAfter=" + this.getOutTimeMinuteAfter() + ")";
    }

    /**
     * Getters return the stored boxed value unchanged, so a caller that unboxes to double or int
     * gets a NullPointerException for any field left unset.
     */
    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public String getAddress() {
        return this.address;
    }

    public String getRemark() {
        return this.remark;
    }

    public Integer getInTimeHourMorn() {
        return this.inTimeHourMorn;
    }

    public Integer getInTimeMinuteMorn() {
        return this.inTimeMinuteMorn;
    }

    public Integer getOutTimeHourMorn() {
        return this.outTimeHourMorn;
    }

    public Integer getOutTimeMinuteMorn() {
        return this.outTimeMinuteMorn;
    }

    public Integer getInTimeHourAfter() {
        return this.inTimeHourAfter;
    }

    public Integer getInTimeMinuteAfter() {
        return this.inTimeMinuteAfter;
    }

    public Integer getOutTimeHourAfter() {
        return this.outTimeHourAfter;
    }

    public Integer getOutTimeMinuteAfter() {
        return this.outTimeMinuteAfter;
    }
}
