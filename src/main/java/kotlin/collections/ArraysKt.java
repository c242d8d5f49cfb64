/*
 * Static facade over Kotlin array helpers. Each method passes its arguments unchanged to a
 * same-named function in ArraysKt___ArraysKt or ArraysKt___ArraysJvmKt and returns the result,
 * adding no logic. Because the class extends ArraysKt___ArraysKt, that class's inherited statics
 * can also be called through ArraysKt.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.List;

public abstract class ArraysKt extends ArraysKt___ArraysKt {
   public static List asList(Object[] array) {
      return ArraysKt___ArraysJvmKt.asList(array);
   }

   public static boolean contains(Object[] array, Object element) {
      return ArraysKt___ArraysKt.contains(array, element);
   }

   public static List filterNotNull(Object[] array) {
      return ArraysKt___ArraysKt.filterNotNull(array);
   }

   public static int getLastIndex(int[] array) {
      return ArraysKt___ArraysKt.getLastIndex(array);
   }

   public static char single(char[] array) {
      // As in the Kotlin standard library, this throws unless the array holds exactly one element;
      // singleOrNull returns null in that case instead.
      return ArraysKt___ArraysKt.single(array);
   }

   public static Object singleOrNull(Object[] array) {
      return ArraysKt___ArraysKt.singleOrNull(array);
   }

   public static void sort(Object[] array) {
      ArraysKt___ArraysJvmKt.sort(array);
   }

   public static HashSet toHashSet(Object[] array) {
      return ArraysKt___ArraysKt.toHashSet(array);
   }

   public static List toList(Object[] array) {
      return ArraysKt___ArraysKt.toList(array);
   }
}
