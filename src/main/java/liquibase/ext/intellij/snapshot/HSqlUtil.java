package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.openapi.project.Project;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import liquibase.datatype.DataTypeFactory;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.structure.core.DataType;

/**
 * Reads and tidies the SQL text of default values and update scripts.
 */
public final class HSqlUtil {
  /** A PostgreSQL-style cast such as {@code ::character varying(10)} or {@code ::text[]}. */
  private static final Pattern TYPE_CAST = Pattern.compile("::\\s*\\w+( \\w+)*(\\([\\d,\\s]*\\))?(\\[])?");
  private static final Pattern BLANK_LINES = Pattern.compile("(\\R\\s*){3,}");
  private static final Pattern TRAILING_SPACES = Pattern.compile("[ \\t]+(?=\\R|$)");

  private HSqlUtil() {
  }

  /**
   * Drops the casts: {@code 'x'::varchar} gives {@code 'x'}.
   */
  public static String removeTypeCasts(String sql) {
    return TYPE_CAST.matcher(sql).replaceAll("").trim();
  }

  /**
   * The value a default-value literal stands for: the text of a quoted string, a boolean, a number,
   * or else what Liquibase's type for the column reads from it.
   */
  public static Object parseValue(IntellijDatabase database, String value, DataType type) {
    String text = value.trim();
    if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
      return text.substring(1, text.length() - 1).replace("''", "'");
    }
    if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
      return Boolean.valueOf(text);
    }
    try {
      return new BigDecimal(text);
    }
    catch (NumberFormatException e) {
      return DataTypeFactory.getInstance().from(type, database).sqlToObject(text, database);
    }
  }

  /**
   * Tidies generated SQL: no trailing blanks, at most one empty line in a row, one line break at
   * the end.
   */
  public static String reformatSql(DbProperties dbProperties, String sql, Project project) {
    String result = TRAILING_SPACES.matcher(sql).replaceAll("");
    result = BLANK_LINES.matcher(result).replaceAll(System.lineSeparator() + System.lineSeparator());
    return result.strip() + System.lineSeparator();
  }
}
