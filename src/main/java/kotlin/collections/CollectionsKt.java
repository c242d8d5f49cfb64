/*
 * Static facade over Kotlin collection helpers. Each call is forwarded unchanged to one of several
 * stdlib part classes (CollectionsKt__CollectionsKt, CollectionsKt___CollectionsKt, __IterablesKt,
 * __MutableCollectionsKt and their JVM variants), and their result is returned. The class adds no
 * logic, so behaviour, exceptions and whether results are copies or views come entirely from those
 * targets.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class CollectionsKt extends CollectionsKt___CollectionsKt {
   public static boolean addAll(Collection collection, Iterable elements) {
      return CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
   }

   public static ArrayList arrayListOf(Object... elements) {
      return CollectionsKt__CollectionsKt.arrayListOf(elements);
   }

   public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
      return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, defaultSize);
   }

   public static boolean contains(Iterable iterable, Object element) {
      return CollectionsKt___CollectionsKt.contains(iterable, element);
   }

   public static List emptyList() {
      return CollectionsKt__CollectionsKt.emptyList();
   }

   public static Object first(List list) {
      return CollectionsKt___CollectionsKt.first(list);
   }

   public static int getLastIndex(List list) {
      return CollectionsKt__CollectionsKt.getLastIndex(list);
   }

   public static Object last(List list) {
      return CollectionsKt___CollectionsKt.last(list);
   }

   public static List listOf(Object element) {
      // This single-element overload goes to the JVM part class and is kept separate from the
      // varargs listOf below.
      return CollectionsKt__CollectionsJVMKt.listOf(element);
   }

   public static List listOf(Object... elements) {
      return CollectionsKt__CollectionsKt.listOf(elements);
   }

   public static List mutableListOf(Object... elements) {
      return CollectionsKt__CollectionsKt.mutableListOf(elements);
   }

   public static List optimizeReadOnlyList(List list) {
      return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
   }

   public static Object single(Iterable iterable) {
      return CollectionsKt___CollectionsKt.single(iterable);
   }

   public static void sortWith(List list, Comparator comparator) {
      // sortWith reorders the given list in place, while sortedWith below leaves its input
      // untouched and returns a new sorted list.
      CollectionsKt__MutableCollectionsJVMKt.sortWith(list, comparator);
   }

   public static List sortedWith(Iterable iterable, Comparator comparator) {
      return CollectionsKt___CollectionsKt.sortedWith(iterable, comparator);
   }

   public static List take(Iterable iterable, int count) {
      // In Kotlin, take returns at most the first count elements and rejects a negative count with
      // IllegalArgumentException.
      return CollectionsKt___CollectionsKt.take(iterable, count);
   }

   public static void throwIndexOverflow() {
      CollectionsKt__CollectionsKt.throwIndexOverflow();
   }

   public static List toList(Iterable iterable) {
      return CollectionsKt___CollectionsKt.toList(iterable);
   }

   public static List toMutableList(Collection collection) {
      return CollectionsKt___CollectionsKt.toMutableList(collection);
   }

   public static Set toSet(Iterable iterable) {
      return CollectionsKt___CollectionsKt.toSet(iterable);
   }

   public static List zip(Iterable iterable, Iterable other) {
      // Pairs elements by position and stops at the end of the shorter iterable, so inputs of
      // sizes 3 and 5 give 3 pairs.
      return CollectionsKt___CollectionsKt.zip(iterable, other);
   }
}
