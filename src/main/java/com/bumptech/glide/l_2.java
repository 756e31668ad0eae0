/*
 * A self-typed base class whose equality and hash code both come from one options map. clone
 * returns the subclass type T.
 */
package com.bumptech.glide;

import options.OptionsFactory;
import options.OptionsMap;
import util.ObjectUtils;

public abstract class l_2<T extends l_2<T>> implements Cloneable {
  private OptionsMap a = OptionsFactory.create();

  @Override
  public final T clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares the same options map `a` with the
      // original.
      l_2 result = (l_2) super.clone();
      return (T) result;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  final OptionsMap b() {
    return a;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof l_2<?>) {
      l_2<?> other = (l_2<?>) obj;
      return ObjectUtils.equals(a, other.a);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return a != null ? a.hashCode() : 0;
  }
}
