// Stand-in for Kawa 1.x's gnu.lists.LList: a Scheme list, either Empty or a Pair.
package gnu.lists;

public class LList
{
  public static final LList Empty = new LList();

  /** The elements of values from index start on, as a list. */
  public static LList makeList(Object[] values, int start)
  {
    LList list = Empty;
    for (int i = values.length; --i >= start; ) {
      list = Pair.make(values[i], list);
    }
    return list;
  }

  public static Pair list1(Object x1)
  {
    return Pair.make(x1, Empty);
  }

  public static Pair list2(Object x1, Object x2)
  {
    return Pair.make(x1, list1(x2));
  }

  public static Pair list4(Object x1, Object x2, Object x3, Object x4)
  {
    return Pair.make(x1, Pair.make(x2, list2(x3, x4)));
  }

  /** Reverses the list by turning its links around. */
  public static LList reverseInPlace(Object list)
  {
    LList reversed = Empty;
    while (list != Empty)
    {
      Pair pair = (Pair) list;
      list = pair.cdr;
      pair.cdr = reversed;
      reversed = pair;
    }
    return reversed;
  }
}
