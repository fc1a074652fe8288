/*
 * Immutable value holding a component name, a long time and a float weight, with equality and
 * hashing over all three fields and a bracketed text form.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentWeight {
  public final ComponentName activity;
  
  public final float weight;
  
  public final long time;
  
  public ComponentWeight(ComponentName activity, long time, float weight) {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }
  
  /**
   * Parses a flattened name with ComponentName.unflattenFromString; if that returns null, activity
   * is null, which equals and hashCode both accept.
   */
  public ComponentWeight(String activity, long time, float weight) {
    this(ComponentName.unflattenFromString(activity), time, weight);
  }
  
  @Override
  public final boolean equals(Object object) {
    boolean bool = true;
    if (this == object)
      return bool; 
    if (object == null)
      return false; 
    if (getClass() != object.getClass())
      return false; 
    ComponentWeight other = (ComponentWeight)object;
    if (this.activity == null) {
      if (other.activity != null)
        return false; 
    } else if (!this.activity.equals(other.activity)) {
      return false;
    } 
    if (this.time != other.time)
      return false; 
    // Weights compare by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, in line with
    // hashCode.
    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
      return false; 
    return bool;
  }
  
  @Override
  public final int hashCode() {
    int j;
    if (this.activity == null) {
      j = 0;
    } else {
      j = this.activity.hashCode();
    } 
    // Folds time into an int by XORing its two halves. Example: a null activity, time 0 and weight
    // 0 give ((0+31)*31+0)*31+0 = 29791.
    return (((j + 31) * 31 + (int)(this.time ^ this.time >>> 32L)) * 31 + Float.floatToIntBits(this.weight));
  }
  
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("[");
    stringBuilder.append("; activity:").append(this.activity);
    stringBuilder.append("; time:").append(this.time);
    // new BigDecimal(float) prints the weight's exact binary value; for example, 0.1f appears as
    // 0.100000001490116119384765625.
    stringBuilder.append("; weight:").append(new BigDecimal(this.weight));
    return stringBuilder.append("]").toString();
  }
}
