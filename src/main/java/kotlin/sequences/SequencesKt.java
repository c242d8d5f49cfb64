/*
 * Static facade that forwards each call unchanged to the Kotlin sequence helpers in
 * SequencesKt___SequencesKt, SequencesKt__SequencesKt or SequencesKt__SequenceBuilderKt. It
 * converts between sequences, iterators, iterables and lists.
 */
package kotlin.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class SequencesKt extends SequencesKt___SequencesKt {
   public static Iterable asIterable(Sequence sequence) {
      return SequencesKt___SequencesKt.asIterable(sequence);
   }

   public static Sequence asSequence(Iterator iterator) {
      return SequencesKt__SequencesKt.asSequence(iterator);
   }

   public static Sequence sequence(Function2 block) {
      return SequencesKt__SequenceBuilderKt.sequence(block);
   }

   public static List toList(Sequence sequence) {
      return SequencesKt___SequencesKt.toList(sequence);
   }
}
