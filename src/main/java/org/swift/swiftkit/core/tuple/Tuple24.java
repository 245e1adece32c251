/*
 * Holds twenty-four values of independent generic types in one object, so that a group of values
 * can be passed around as a single unit. The constructor fills the public final slots $0 through
 * $23 in argument order. equals, hashCode and toString all read those same slots in that same
 * order. Two tuples are equal exactly when every pair of matching slots is equal, and their hash
 * codes then agree as long as each element's own equals and hashCode agree.
 */
package org.swift.swiftkit.core.tuple;

import java.util.Objects;

/**
 * Slot values are exposed directly as public fields. Element types are erased at run time, so
 * every method here sees only the stored objects.
 */
@SuppressWarnings("unused")
public class Tuple24<T0, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, T17, T18, T19, T20, T21, T22, T23> {
    /**
     * Each slot is final, so its reference is fixed once in the constructor; a mutable element can
     * still change afterwards, and that changes what equals and hashCode return.
     */
    public final T0 $0;
    public final T1 $1;
    public final T2 $2;
    public final T3 $3;
    public final T4 $4;
    public final T5 $5;
    public final T6 $6;
    public final T7 $7;
    public final T8 $8;
    public final T9 $9;
    public final T10 $10;
    public final T11 $11;
    public final T12 $12;
    public final T13 $13;
    public final T14 $14;
    public final T15 $15;
    public final T16 $16;
    public final T17 $17;
    public final T18 $18;
    public final T19 $19;
    public final T20 $20;
    public final T21 $21;
    public final T22 $22;
    public final T23 $23;
    /**
     * Accepts any value for each slot, null included, and stores it without checks or copies.
     */
    public Tuple24(
    T0 $0, 
    T1 $1, 
    T2 $2, 
    T3 $3, 
    T4 $4, 
    T5 $5, 
    T6 $6, 
    T7 $7, 
    T8 $8, 
    T9 $9, 
    T10 $10, 
    T11 $11, 
    T12 $12, 
    T13 $13, 
    T14 $14, 
    T15 $15, 
    T16 $16, 
    T17 $17, 
    T18 $18, 
    T19 $19, 
    T20 $20, 
    T21 $21, 
    T22 $22, 
    T23 $23

    ) {
        // Each argument lands in the slot with the same number, so argument position alone decides
        // which field a caller later reads.
        this.$0 = $0;
        this.$1 = $1;
        this.$2 = $2;
        this.$3 = $3;
        this.$4 = $4;
        this.$5 = $5;
        this.$6 = $6;
        this.$7 = $7;
        this.$8 = $8;
        this.$9 = $9;
        this.$10 = $10;
        this.$11 = $11;
        this.$12 = $12;
        this.$13 = $13;
        this.$14 = $14;
        this.$15 = $15;
        this.$16 = $16;
        this.$17 = $17;
        this.$18 = $18;
        this.$19 = $19;
        this.$20 = $20;
        this.$21 = $21;
        this.$22 = $22;
        this.$23 = $23;
    }

    /**
     * Compares slot by slot with Objects.equals, where two nulls count as equal and a null against
     * a non-null does not.
     */
    @Override
    public boolean equals(Object o) {
        // Comparing a tuple with itself returns true at once, without visiting any slot.
        if (this == o) return true;
        // Because type arguments are erased, a Tuple24 of Strings equals a Tuple24 of Objects
        // holding the same strings; a null argument or a non-Tuple24 argument falls through to
        // false.
        if (o instanceof Tuple24) {
          Tuple24<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> t = (Tuple24<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?>) o;
          // The chain stops at the first slot that differs, checking $0 first and $23 last.
          return 
          Objects.equals(this.$0, t.$0) && 
          Objects.equals(this.$1, t.$1) && 
          Objects.equals(this.$2, t.$2) && 
          Objects.equals(this.$3, t.$3) && 
          Objects.equals(this.$4, t.$4) && 
          Objects.equals(this.$5, t.$5) && 
          Objects.equals(this.$6, t.$6) && 
          Objects.equals(this.$7, t.$7) && 
          Objects.equals(this.$8, t.$8) && 
          Objects.equals(this.$9, t.$9) && 
          Objects.equals(this.$10, t.$10) && 
          Objects.equals(this.$11, t.$11) && 
          Objects.equals(this.$12, t.$12) && 
          Objects.equals(this.$13, t.$13) && 
          Objects.equals(this.$14, t.$14) && 
          Objects.equals(this.$15, t.$15) && 
          Objects.equals(this.$16, t.$16) && 
          Objects.equals(this.$17, t.$17) && 
          Objects.equals(this.$18, t.$18) && 
          Objects.equals(this.$19, t.$19) && 
          Objects.equals(this.$20, t.$20) && 
          Objects.equals(this.$21, t.$21) && 
          Objects.equals(this.$22, t.$22) && 
          Objects.equals(this.$23, t.$23)
          ;
        }

        return false;
    }

    /**
     * Objects.hash wraps the slots in an array and folds them as result = 31 * result + slotHash,
     * starting from 1, with each null slot adding 0; because the fold is order-sensitive, swapping
     * two unequal values usually changes the hash.
     */
    @Override
    public int hashCode() {
      // Slots follow the field order used by equals, so equal tuples hash alike.
      return Objects.hash($0, $1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $11, $12, $13, $14, $15, $16, $17, $18, $19, $20, $21, $22, $23);
    }

    @Override
    public String toString() {
        // A non-null slot is rendered through its own toString. For example, $0 = 7 with every
        // other slot null gives "Tuple24(7, null, …)" with twenty-three null entries after the 7.
        return "Tuple24("
          + ($0 != null ? $0 : "null") + ", " 
          + ($1 != null ? $1 : "null") + ", " 
          + ($2 != null ? $2 : "null") + ", " 
          + ($3 != null ? $3 : "null") + ", " 
          + ($4 != null ? $4 : "null") + ", " 
          + ($5 != null ? $5 : "null") + ", " 
          + ($6 != null ? $6 : "null") + ", " 
          + ($7 != null ? $7 : "null") + ", " 
          + ($8 != null ? $8 : "null") + ", " 
          + ($9 != null ? $9 : "null") + ", " 
          + ($10 != null ? $10 : "null") + ", " 
          + ($11 != null ? $11 : "null") + ", " 
          + ($12 != null ? $12 : "null") + ", " 
          + ($13 != null ? $13 : "null") + ", " 
          + ($14 != null ? $14 : "null") + ", " 
          + ($15 != null ? $15 : "null") + ", " 
          + ($16 != null ? $16 : "null") + ", " 
          + ($17 != null ? $17 : "null") + ", " 
          + ($18 != null ? $18 : "null") + ", " 
          + ($19 != null ? $19 : "null") + ", " 
          + ($20 != null ? $20 : "null") + ", " 
          + ($21 != null ? $21 : "null") + ", " 
          + ($22 != null ? $22 : "null") + ", " 
          + ($23 != null ? $23 : "null")+ ")";
    }
}
