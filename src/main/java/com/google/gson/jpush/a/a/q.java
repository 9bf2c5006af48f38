/*
 * Builds, for a requested type, a map from names to field entries and wraps it with the result of
 * constructorConstructor.a in an s. Method a turns away raw types that Object is not assignable
 * from. getBoundFields then walks the class and each superclass up to Object, keeping the declared
 * fields the excluder lets through in at least one direction. Each kept field is made accessible,
 * named through getFieldNames, and stored under every one of its names as an r; a name already in
 * the map ends the walk with an IllegalArgumentException.
 */
package com.google.gson.jpush.a.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q
  implements com.google.gson.jpush.am
{
  /**
   * Text placed between the declared type and the displaced entry's g in the duplicate-name
   * exception thrown by getBoundFields.
   */
  private static final String z;
  final com.google.gson.jpush.a.f constructorConstructor;
  private final com.google.gson.jpush.j fieldNamingPolicy;
  private final com.google.gson.jpush.a.s excluder;

  // Decodes the obfuscated message text into z
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    if ((length <= 1) || (length > index))
    {
      do
      {
        int position = index;
        char[] buffer = chars;
        while (true)
        {
          char ch = buffer[index];
          int key;
          switch (position % 5)
          {
          case 0:
            key = 76;
            break;
          case 1:
            key = 63;
            break;
          case 2:
            key = 91;
            break;
          case 3:
            key = 10;
            break;
          default:
            key = 5;
            break;
          }
          buffer[index] = ((char)(key ^ ch));
          index = position + 1;
          if (length != 0)
            break;
          buffer = chars;
          position = index;
          index = length;
        }
      }
      while (length > index);
    }

    z = new String(chars).intern();
  }

  public q(com.google.gson.jpush.a.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.a.s excluder)
  {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

  // Uses the adapter named by the field's annotation, else the one the context provides
  static com.google.gson.jpush.al access$2200(q factory, com.google.gson.jpush.k context, Field field, com.google.gson.jpush.b.a fieldType)
  {
    // An annotated field whose g.a call returns null falls through to context.a, the same path an
    // unannotated field takes.
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    com.google.gson.jpush.al adapter;
    if (annotation != null)
    {
      adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
      if (adapter != null)
        return adapter;
    }
    return context.a(fieldType);
  }

  private List<String> getFieldNames(Field field)
  {
    // Without annotation c the list holds one name from fieldNamingPolicy; with it, a() comes
    // first and every entry of b() follows, so index 0 is always the primary name.
    com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> names = new LinkedList<String>();
    if (annotation == null)
    {
      names.add(fieldNamingPolicy.a(field));
      return names;
    }
    names.add(annotation.a());
    String[] alternates = annotation.b();
    for (int i = 0; i < alternates.length; i++)
      names.add(alternates[i]);
    return names;
  }

  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.b.a<T> typeToken)
  {
    Class<? super T> rawType = typeToken.a();
    // Primitive raw types such as int.class fail this check, so a returns null for them; classes,
    // interfaces and arrays pass.
    if (!Object.class.isAssignableFrom(rawType))
      return null;
    com.google.gson.jpush.a.ae constructor = constructorConstructor.a(typeToken);
    return new s<T>(constructor, getBoundFields(context, typeToken, rawType), (byte) 0);
  }

  private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.b.a<?> typeToken, Class<?> rawType)
  {
    Map<String, t> boundFields = new LinkedHashMap<String, t>();
    if (rawType.isInterface())
      return boundFields;
    Type declaredType = typeToken.b();
    Class<?> currentClass = rawType;
    com.google.gson.jpush.b.a<?> currentType = typeToken;
    // Subclass fields are stored before superclass fields, so a superclass field that reuses a
    // subclass field's name is the one that triggers the exception.
    while (currentClass != Object.class)
    {
      Field[] fields = currentClass.getDeclaredFields();
      for (int i = 0; i < fields.length; i++)
      {
        Field field = fields[i];
        boolean serialize = includeField(field, true);
        boolean deserialize = includeField(field, false);
        if ((!serialize) && (!deserialize))
          continue;
        field.setAccessible(true);
        // Computed from currentType rather than typeToken, so each superclass level's fields are
        // handled with that level's type.
        Type fieldType = com.google.gson.jpush.a.b.a(currentType.b(), currentClass, field.getGenericType());
        List<String> names = getFieldNames(field);
        t previous = null;
        int index = 0;
        while (index < names.size())
        {
          String name = names.get(index);
          // Only the primary name serializes; alternate names from annotation c get entries with
          // serialize false that keep the field's deserialize flag.
          if (index != 0)
            serialize = false;
          com.google.gson.jpush.b.a fieldToken = com.google.gson.jpush.b.a.a(fieldType);
          boolean primitive = com.google.gson.jpush.a.af.a(fieldToken.a());
          t replaced = boundFields.put(name, new r(this, name, serialize, deserialize, context, field, fieldToken, primitive));
          // previous keeps the first entry any name displaced, so later puts cannot clear it;
          // names [x, y] with y already mapped give null at x, then the old y entry, which is
          // reported.
          if (previous != null)
            replaced = previous;
          index++;
          previous = replaced;
        }
        // The new entries have already overwritten the map by the time this throws.
        if (previous != null)
          throw new IllegalArgumentException(declaredType + z + previous.g);
      }
      // Moves to the superclass, building its type from currentType and the generic superclass;
      // the loop stops once the raw class is Object.
      currentType = com.google.gson.jpush.b.a.a(com.google.gson.jpush.a.b.a(currentType.b(), currentClass, currentClass.getGenericSuperclass()));
      currentClass = currentType.a();
    }
    return boundFields;
  }

  // True when neither the field's type nor the field itself is excluded for the given direction
  private boolean includeField(Field field, boolean serialize)
  {
    return (!excluder.a(field.getType(), serialize)) && (!excluder.a(field, serialize));
  }
}
