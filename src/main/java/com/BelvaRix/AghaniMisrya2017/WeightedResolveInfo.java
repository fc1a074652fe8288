/*
 * Pairs a resolved activity with a float weight; instances order, hash and compare as equal by
 * weight alone.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;

    final ActivityChooserModel group;

    public WeightedResolveInfo(final ActivityChooserModel group, final ResolveInfo resolveInfo) {
        this.group = group;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int hashCode() {
        // Depends only on weight, matching equals.
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final int compareTo(final Object object) {
        // Sorts larger weights first for non-negative weights; e.g. weights 1.0 and 2.0 give a
        // positive result for 1.0, so 2.0 sorts ahead.
        return Float.floatToIntBits(((WeightedResolveInfo) object).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact value; e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

    @Override
    public final boolean equals(final Object object) {
        if(this == object) {
            return true;
        }
        if(object == null) {
            return false;
        }
        if(getClass() != object.getClass()) {
            return false;
        }
        final WeightedResolveInfo other = (WeightedResolveInfo) object;
        // Only the weight bits are compared; two instances with different resolveInfo but equal
        // weight are equal.
        if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }
}
