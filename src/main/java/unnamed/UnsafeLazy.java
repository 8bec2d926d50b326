/*
 * Computes a value on the first getValue call and caches it. There is no locking, so concurrent
 * first calls may run the initializer more than once.
 */
package unnamed;

import java.io.Serializable;

public final class UnsafeLazy implements Lazy, Serializable {
   public Initializer initializer;
   public Object value;

   public UnsafeLazy(Initializer initializer) {
      KotlinIntrinsics.checkNotNullParameter(initializer, "initializer");
      this.initializer = initializer;
      this.value = UninitializedValue.INSTANCE;
   }

   public boolean isInitialized() {
      return this.value != UninitializedValue.INSTANCE;
   }

   @Override
   public Object getValue() {
      if (this.value == UninitializedValue.INSTANCE) {
         Initializer initializer = this.initializer;
         KotlinIntrinsics.checkNotNull(initializer);
         this.value = initializer.invoke();
         // Dropping the initializer after its one run frees whatever it captured; the sentinel
         // check above keeps it from being read again.
         this.initializer = null;
      }

      return this.value;
   }

   public String toString() {
      String result;
      if (this.isInitialized()) {
         result = String.valueOf(this.getValue());
      } else {
         result = "Lazy value not initialized yet.";
      }

      return result;
   }
}
