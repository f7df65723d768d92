/*
 * Declares an empty class with no fields or methods.
 */
package raltetia.Strafes.mlib.nbt.tags;

public class CompoundTag {
}
