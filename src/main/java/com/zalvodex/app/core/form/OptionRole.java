/*
 * Holds one user's permission flag for one button: a record id, the user id, the button code and a
 * boolean value that starts false. Accessors are plain field reads and writes. Equality and
 * hashing are written out by hand over all four fields, so two records match only when id, user,
 * code and flag all match.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OnlyColumn;

/**
 * 按钮权限
 *
 */
public class OptionRole {
    /**
     * 记录编号
     */
    @KeyColumn
    private Long id;
    /**
     * 用户Id
     */
    @OnlyColumn
    private String userId;
    /**
     * 按钮编号
     */
    @OnlyColumn
    private String optionCode;
    /**
     * 权限值
     */
    private boolean value = false;

    @Override
    public String toString() {
        // Reads through the getters, so the text shows current values; a new record prints as
        // OptionRole(id=null, userId=null, optionCode=null, value=false).
        return "OptionRole(id=" + this.getId() + ", userId=" + this.getUserId() + ", optionCode=" + this.getOptionCode() + ", value=" + this.isValue() + ")";
    }

    public Long getId() {
        return this.id;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getOptionCode() {
        return this.optionCode;
    }

    public boolean isValue() {
        return this.value;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setOptionCode(final String optionCode) {
        this.optionCode = optionCode;
    }

    public void setValue(final boolean value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OptionRole)) {
            return false;
        } else {
            final OptionRole other = (OptionRole) o;
            // The other object's canEqual must also accept this type, so a subclass that overrides
            // canEqual to narrow the type keeps equals symmetric.
            if (!other.canEqual((Object) this)) {
                return false;
            } else {
                // Each labeled block treats two nulls as equal, breaks out on a match and falls
                // through to return false on a mismatch; optionCode below uses the same rule
                // without a label.
                idCheck:
                {
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    if (this$id == null) {
                        if (other$id == null) {
                            break idCheck;
                        }
                    } else if (this$id.equals(other$id)) {
                        break idCheck;
                    }

                    return false;
                }

                userIdCheck:
                {
                    Object this$userId = this.getUserId();
                    Object other$userId = other.getUserId();
                    if (this$userId == null) {
                        if (other$userId == null) {
                            break userIdCheck;
                        }
                    } else if (this$userId.equals(other$userId)) {
                        break userIdCheck;
                    }

                    return false;
                }

                Object this$optionCode = this.getOptionCode();
                Object other$optionCode = other.getOptionCode();
                if (this$optionCode == null) {
                    if (other$optionCode != null) {
                        return false;
                    }
                } else if (!this$optionCode.equals(other$optionCode)) {
                    return false;
                }

                return this.isValue() == other.isValue();
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof OptionRole;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 59, using 43 for a null field and 79 or 97 for the
        // flag; a new record gives ((1*59+43)*59+43)*59+43 = 357642, then 357642*59+97 = 21100975,
        // and larger values wrap silently in int arithmetic.
        int result = 1;
        Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $userId = this.getUserId();
        result = result * 59 + ($userId == null ? 43 : $userId.hashCode());
        Object $optionCode = this.getOptionCode();
        result = result * 59 + ($optionCode == null ? 43 : $optionCode.hashCode());
        result = result * 59 + (this.isValue() ? 79 : 97);
        return result;
    }
}
