/*
 * Immutable width and height pair used as a value. Equality and hashing use both dimensions,
 * ordering uses area, and toString prints the form 640x480.
 */
package unnamed;

import androidx.annotation.NonNull;

public class Size implements Comparable<Size> {
   public final int width;
   public final int height;

   public Size(int width, int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (this == other) {
         return true;
      } else if (!(other instanceof Size)) {
         return false;
      } else {
         Size size = (Size)other;
         return this.width == size.width && this.height == size.height;
      }
   }

   @Override
   public int hashCode() {
      // Rotates width by 16 bits and XORs in height; for example, 1x2 gives 65536 ^ 2 = 65538, so
      // swapped dimensions usually hash apart.
      return this.height ^ (this.width << 16 | this.width >>> 16);
   }

   public int getHeight() {
      return this.height;
   }

   @Override
   public int compareTo(@NonNull Size other) {
      // Orders by area: 4x3 against 2x5 gives 12 - 10 = 2, and 3x4 against 4x3 gives 0 even though
      // equals returns false for them.
      return this.width * this.height - other.width * other.height;
   }

   public int getWidth() {
      return this.width;
   }

   @Override
   public String toString() {
      return this.width + "x" + this.height;
   }
}
