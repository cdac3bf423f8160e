/*
 * Immutable description of one key: label, action, output text, width weight, special flag and
 * long-press alternatives. Equality covers all six fields.
 */
package app.japanese;

import java.util.List;

public final class KeySpec {
    public final List alternatives;
    public final KeyAction action;
    public final String label;
    public final String output;
    public final boolean special;
    public final float weight;

    // The int argument is a bit mask of parameters that take their default value.
    public KeySpec(String label, KeyAction action, String output, float weight, List alternatives, int defaults) {
        // Bit 2 selects TEXT, bit 4 copies the label into output, bit 8 gives weight 1.0 and bit
        // 32 gives an empty alternatives list.
        this.label = label;
        this.action = (defaults & 2) != 0 ? KeyAction.TEXT : action;
        this.output = (defaults & 4) != 0 ? label : output;
        this.weight = (defaults & 8) != 0 ? 1.0f : weight;
        // special has no parameter of its own: it is true unless bit 16 is set. Example: mask 62
        // with label "a" yields TEXT, output "a", weight 1.0, special false and no alternatives.
        this.special = (defaults & 16) == 0;
        this.alternatives = (defaults & 32) != 0 ? kotlin.collections.CollectionsKt.emptyList()
                : alternatives;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeySpec)) {
            return false;
        }
        KeySpec keySpec = (KeySpec) obj;
        // weight is compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0; this
        // matches Float.hashCode in hashCode.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.label, keySpec.label) && this.action == keySpec.action && kotlin.jvm.internal.Intrinsics.areEqual(this.output, keySpec.output) && Float.compare(this.weight, keySpec.weight) == 0 && this.special == keySpec.special && kotlin.jvm.internal.Intrinsics.areEqual(this.alternatives, keySpec.alternatives);
    }

    public final int hashCode() {
        // Each field's hash is added and the running total is multiplied by 31, in the same field
        // order that equals uses.
        int result = this.label.hashCode() * 31;
        result = (this.action.hashCode() + result) * 31;
        result = (this.output.hashCode() + result) * 31;
        result = (Float.hashCode(this.weight) + result) * 31;
        result = (Boolean.hashCode(this.special) + result) * 31;
        return this.alternatives.hashCode() + result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KeySpec(label=");
        sb.append(this.label);
        sb.append(", action=");
        sb.append(this.action);
        sb.append(", output=");
        sb.append(this.output);
        sb.append(", weight=");
        sb.append(this.weight);
        sb.append(", special=");
        sb.append(this.special);
        sb.append(", alternatives=");
        sb.append(this.alternatives);
        sb.append(")");
        return sb.toString();
    }
}
