// Stand-in for the IDE host: the basic (non-entity) attribute types.
package com.intellij.jpa.jpb.model.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Datatypes {
  public static class BasicDatatype implements Datatype {
    private static final List<BasicDatatype> ALL = new ArrayList<>();
    private static final Map<String, BasicDatatype> BY_FQN = new HashMap<>();
    public static final Map<BasicDatatype, BasicDatatype> PRIMITIVE_TO_BOXED = new LinkedHashMap<>();

    public static final BasicDatatype Boolean = register(new BasicDatatype("java.lang.Boolean", false, false, false, false, false));
    public static final BasicDatatype ByteArray = register(new BasicDatatype("java.lang.Byte[]", false, false, false, false, false));
    public static final BasicDatatype PByteArray = register(new BasicDatatype("byte[]", false, false, false, false, false));
    public static final BasicDatatype Blob = register(new BasicDatatype("java.sql.Blob", false, false, false, false, false));
    public static final BasicDatatype String = register(new BasicDatatype("java.lang.String", false, true, false, false, false));
    public static final BasicDatatype Clob = register(new BasicDatatype("java.sql.Clob", false, true, false, false, false));
    public static final BasicDatatype NClob = register(new BasicDatatype("java.sql.NClob", false, true, false, false, false));
    public static final BasicDatatype Character = register(new BasicDatatype("java.lang.Character", false, true, false, false, false));
    public static final BasicDatatype Date = register(new BasicDatatype("java.util.Date", false, false, false, true, false));
    public static final BasicDatatype SqlTimestamp = register(new BasicDatatype("java.sql.Timestamp", false, false, false, true, false));
    public static final BasicDatatype Instant = register(new BasicDatatype("java.time.Instant", false, false, false, true, false));
    public static final BasicDatatype LocalDateTime = register(new BasicDatatype("java.time.LocalDateTime", false, false, false, true, false));
    public static final BasicDatatype OffsetDateTime = register(new BasicDatatype("java.time.OffsetDateTime", false, false, false, true, false));
    public static final BasicDatatype ZonedDateTime = register(new BasicDatatype("java.time.ZonedDateTime", false, false, false, true, false));
    public static final BasicDatatype Calendar = register(new BasicDatatype("java.util.Calendar", false, false, false, true, false));
    public static final BasicDatatype SqlDate = register(new BasicDatatype("java.sql.Date", false, false, false, true, false));
    public static final BasicDatatype LocalDate = register(new BasicDatatype("java.time.LocalDate", false, false, false, true, false));
    public static final BasicDatatype SqlTime = register(new BasicDatatype("java.sql.Time", false, false, false, true, false));
    public static final BasicDatatype LocalTime = register(new BasicDatatype("java.time.LocalTime", false, false, false, true, false));
    public static final BasicDatatype OffsetTime = register(new BasicDatatype("java.time.OffsetTime", false, false, false, true, false));
    public static final BasicDatatype BigDecimal = register(new BasicDatatype("java.math.BigDecimal", false, false, true, false, false));
    public static final BasicDatatype BigInteger = register(new BasicDatatype("java.math.BigInteger", false, false, true, false, true));
    public static final BasicDatatype Double = register(new BasicDatatype("java.lang.Double", false, false, true, false, false));
    public static final BasicDatatype Float = register(new BasicDatatype("java.lang.Float", false, false, true, false, false));
    public static final BasicDatatype Integer = register(new BasicDatatype("java.lang.Integer", false, false, true, false, true));
    public static final BasicDatatype Short = register(new BasicDatatype("java.lang.Short", false, false, true, false, true));
    public static final BasicDatatype Long = register(new BasicDatatype("java.lang.Long", false, false, true, false, true));
    public static final BasicDatatype UByte = register(new BasicDatatype("kotlin.UByte", false, false, true, false, true));
    public static final BasicDatatype UShort = register(new BasicDatatype("kotlin.UShort", false, false, true, false, true));
    public static final BasicDatatype UInteger = register(new BasicDatatype("kotlin.UInt", false, false, true, false, true));
    public static final BasicDatatype ULong = register(new BasicDatatype("kotlin.ULong", false, false, true, false, true));
    public static final BasicDatatype Duration = register(new BasicDatatype("java.time.Duration", false, false, false, false, false));
    public static final BasicDatatype LobString = register(new BasicDatatype("java.lang.String", false, true, false, false, false));
    public static final BasicDatatype Url = register(new BasicDatatype("java.net.URL", false, false, false, false, false));
    public static final BasicDatatype Uri = register(new BasicDatatype("java.net.URI", false, false, false, false, false));
    public static final BasicDatatype Locale = register(new BasicDatatype("java.util.Locale", false, false, false, false, false));
    public static final BasicDatatype Currency = register(new BasicDatatype("java.util.Currency", false, false, false, false, false));
    public static final BasicDatatype Class = register(new BasicDatatype("java.lang.Class", false, false, false, false, false));
    public static final BasicDatatype CharacterArray = register(new BasicDatatype("java.lang.Character[]", false, true, false, false, false));
    public static final BasicDatatype TimeZone = register(new BasicDatatype("java.util.TimeZone", false, false, false, false, false));
    public static final BasicDatatype UUID = register(new BasicDatatype("java.util.UUID", false, false, false, false, false));
    public static final BasicDatatype Byte = register(new BasicDatatype("java.lang.Byte", false, false, true, false, true));
    public static final BasicDatatype ZoneOffset = register(new BasicDatatype("java.time.ZoneOffset", false, false, false, false, false));
    public static final BasicDatatype InetAddress = register(new BasicDatatype("java.net.InetAddress", false, false, false, false, false));

    static {
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("boolean", true, false, false, false, false)), Boolean);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("byte", true, false, true, false, true)), Byte);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("short", true, false, true, false, true)), Short);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("int", true, false, true, false, true)), Integer);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("long", true, false, true, false, true)), Long);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("float", true, false, true, false, false)), Float);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("double", true, false, true, false, false)), Double);
      PRIMITIVE_TO_BOXED.put(register(new BasicDatatype("char", true, true, false, false, false)), Character);
    }

    private final String fqn;
    private final boolean primitive;
    private final boolean string;
    private final boolean number;
    private final boolean date;
    private final boolean supportAutoIncrement;

    private BasicDatatype(String fqn, boolean primitive, boolean string, boolean number, boolean date, boolean supportAutoIncrement) {
      this.fqn = fqn;
      this.primitive = primitive;
      this.string = string;
      this.number = number;
      this.date = date;
      this.supportAutoIncrement = supportAutoIncrement;
    }

    private static BasicDatatype register(BasicDatatype type) {
      ALL.add(type);
      BY_FQN.putIfAbsent(type.fqn, type);
      return type;
    }

    public static Collection<BasicDatatype> values() { return ALL; }

    /** The type of this class name (one instance per name). */
    public static synchronized BasicDatatype getInstance(String fqn) {
      return BY_FQN.computeIfAbsent(fqn, BasicDatatype::createUnsafe);
    }

    /** The type of this class name when it is one of the constants. */
    public static BasicDatatype find(String fqn) {
      BasicDatatype type = BY_FQN.get(fqn);
      return type != null && ALL.contains(type) ? type : null;
    }

    /** A type of a class that is not one of the known ones. */
    public static BasicDatatype createUnsafe(String fqn) { return new BasicDatatype(fqn, false, false, false, false, false); }

    @Override
    public String getFqn() { return fqn; }

    @Override
    public String getClassName() { return fqn.substring(fqn.lastIndexOf('.') + 1); }

    public boolean isPrimitive() { return primitive; }
    public boolean isString() { return string; }
    public boolean isNumber() { return number; }
    public boolean isDate() { return date; }
    public boolean isSupportAutoIncrement() { return supportAutoIncrement; }

    @Override
    public String toString() { return fqn; }
  }
}
