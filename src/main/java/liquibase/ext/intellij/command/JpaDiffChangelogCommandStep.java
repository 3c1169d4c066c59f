/*
 * The diff changelog command takes everything from its command scope. It snapshots the first
 * compared schema of each side and diffs the reference snapshot against the comparison snapshot.
 * When one side is the model database, the result is edited in place: ignored objects are dropped,
 * and so are differences the model leaves open and type changes its Java type accepts. What
 * remains goes through DiffToChangeLog, with output options read from the same scope, so all
 * arguments must be set before run.
 */
package liquibase.ext.intellij.command;

import com.intellij.liquibase.orm.DefaultDiffResultPostProcessor;
import com.intellij.liquibase.orm.JavaType;
import com.intellij.liquibase.orm.LiquibaseGenerationContext;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import liquibase.CatalogAndSchema;
import liquibase.command.AbstractCommandStep;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandResultsBuilder;
import liquibase.command.CommandScope;
import liquibase.command.core.DiffChangelogCommandStep;
import liquibase.command.core.helpers.DbUrlConnectionCommandStep;
import liquibase.command.core.helpers.DiffOutputControlCommandStep;
import liquibase.command.core.helpers.PreCompareCommandStep;
import liquibase.command.core.helpers.ReferenceDbUrlConnectionCommandStep;
import liquibase.database.Database;
import liquibase.diff.Difference;
import liquibase.diff.DiffGeneratorFactory;
import liquibase.diff.DiffResult;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.ext.intellij.database.connection.IntellijConnection;
import liquibase.ext.intellij.snapshot.ColumnSnapshotGenerator;
import liquibase.serializer.core.xml.XMLChangeLogSerializer;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotControl;
import liquibase.snapshot.SnapshotGeneratorFactory;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DataType;
import liquibase.structure.core.Sequence;

/**
 * The diff changelog the plug-in runs by the name {@code jpaDiffChangelog}. It takes the
 * arguments of Liquibase's diffChangelog, uses the open databases it is given (and leaves them
 * open), and writes the changelog to the changelog file or else to the command's output. When
 * one side is the entity model, the diff is first cleared of what the model does not decide.
 */
public class JpaDiffChangelogCommandStep extends AbstractCommandStep {
  public static final String[] COMMAND_NAME = {"jpaDiffChangelog"};
  /**
   * Fields the model's own columns carry; a difference in one of these is always dropped from the
   * diff.
   */
  private static final Set<String> MODEL_MARKERS = Set.of(ColumnSnapshotGenerator.JAVA_TYPE_ATTR, "certainDataType");

  @Override
  public String[][] defineCommandNames() {
    return new String[][]{COMMAND_NAME};
  }

  @Override
  public void adjustCommandDefinition(CommandDefinition commandDefinition) {
    commandDefinition.setInternal(true);
  }

  @Override
  public void run(CommandResultsBuilder resultsBuilder) throws Exception {
    CommandScope scope = resultsBuilder.getCommandScope();
    // The target is the comparison side, so the changes written are those that make the target
    // match the reference.
    Database targetDatabase = scope.getArgumentValue(DbUrlConnectionCommandStep.DATABASE_ARG);
    Database referenceDatabase = scope.getArgumentValue(ReferenceDbUrlConnectionCommandStep.REFERENCE_DATABASE_ARG);
    CompareControl compareControl = scope.getArgumentValue(PreCompareCommandStep.COMPARE_CONTROL_ARG);
    ObjectChangeFilter filter = scope.getArgumentValue(PreCompareCommandStep.OBJECT_CHANGE_FILTER_ARG);
    Class[] types = scope.getArgumentValue(PreCompareCommandStep.SNAPSHOT_TYPES_ARG);

    // The reference snapshot is passed first: objects only it holds become missing objects, and
    // objects only the comparison holds become unexpected objects.
    DiffResult diffResult = DiffGeneratorFactory.getInstance().compare(
      snapshot(referenceDatabase, compareControl, CompareControl.DatabaseRole.REFERENCE, filter, types),
      snapshot(targetDatabase, compareControl, CompareControl.DatabaseRole.COMPARISON, filter, types),
      compareControl);
    // When this gives null, neither side is treated as the model and the diff is written as
    // computed.
    IntellijDatabase modelDatabase = LiquibaseUtils.getIntellijDatabase(referenceDatabase, targetDatabase);
    if (modelDatabase != null) {
      postProcess(diffResult, modelDatabase);
    }

    // Boolean.TRUE.equals reads a flag that was never set (null) as false.
    DiffOutputControl outputControl = new DiffOutputControl(
      Boolean.TRUE.equals(scope.getArgumentValue(DiffOutputControlCommandStep.INCLUDE_CATALOG_ARG)),
      Boolean.TRUE.equals(scope.getArgumentValue(DiffOutputControlCommandStep.INCLUDE_SCHEMA_ARG)),
      Boolean.TRUE.equals(scope.getArgumentValue(DiffOutputControlCommandStep.INCLUDE_TABLESPACE_ARG)),
      compareControl.getSchemaComparisons());
    // With no filter the output control keeps its own default.
    if (filter != null) outputControl.setObjectChangeFilter(filter);
    DiffToChangeLog changeLog = new DiffToChangeLog(diffResult, outputControl);
    changeLog.setChangeSetAuthor(scope.getArgumentValue(DiffChangelogCommandStep.AUTHOR_ARG));
    String changeLogFile = scope.getArgumentValue(DiffChangelogCommandStep.CHANGELOG_FILE_ARG);
    if (changeLogFile != null) {
      changeLog.print(changeLogFile, Boolean.TRUE);
    }
    else {
      // The stream is flushed but never closed, because closing a PrintStream also closes the
      // command's output stream beneath it.
      PrintStream out = new PrintStream(resultsBuilder.getOutputStream(), true, StandardCharsets.UTF_8);
      // Without a changelog file the output is always XML.
      changeLog.print(out, new XMLChangeLogSerializer());
      out.flush();
    }
  }

  /**
   * Differences the model does not decide: what it leaves unsaid (delete rules, deferrability,
   * remarks), its own markers, names that differ in case only, and sequence settings the database
   * does not report.
   */
  private static boolean isUndecided(DatabaseObject object, Difference difference, boolean modelIsReference) {
    // Which side holds the model's value follows the snapshot order. For example, when the model
    // is the reference, the model value is the difference's reference value and the database value
    // is its compared value.
    Object modelValue = modelIsReference ? difference.getReferenceValue() : difference.getComparedValue();
    Object databaseValue = modelIsReference ? difference.getComparedValue() : difference.getReferenceValue();
    // Each clause drops one case. For example, a model name "ORDERS" against a database "orders"
    // is dropped by the case-insensitive test. A sequence setting whose database value is null is
    // dropped even if the model gives one.
    return modelValue == null
           || MODEL_MARKERS.contains(difference.getField())
           || (modelValue instanceof String text && databaseValue instanceof String other && text.equalsIgnoreCase(other))
           || (object instanceof Sequence && databaseValue == null);
  }

  /**
   * The snapshot of one side's schema of the first comparison: each pass diffs its own schema
   * there, and the further comparisons, which name every schema of the model, only shape the
   * output.
   */
  private static DatabaseSnapshot snapshot(Database database, CompareControl compareControl, CompareControl.DatabaseRole role,
                                           ObjectChangeFilter filter, Class[] types) throws Exception {
    // Only the first schema comparison decides what is snapshotted; an empty comparison array
    // fails here with ArrayIndexOutOfBoundsException.
    CompareControl.SchemaComparison comparison = compareControl.getSchemaComparisons()[0];
    CatalogAndSchema schema = role == CompareControl.DatabaseRole.REFERENCE ? comparison.getReferenceSchema() : comparison.getComparisonSchema();
    // A database without schemas gets the schema name as both catalog and schema; one with schemas
    // keeps its default catalog.
    CatalogAndSchema own = database.supportsSchemas()
                           ? new CatalogAndSchema(database.getDefaultCatalogName(), schema.getSchemaName())
                           : new CatalogAndSchema(schema.getSchemaName(), schema.getSchemaName());
    // The snapshot covers this one schema only, limited by the same filter and object types as the
    // diff.
    return SnapshotGeneratorFactory.getInstance()
      .createSnapshot(new CatalogAndSchema[]{own}, database, new SnapshotControl(database, filter, types));
  }

  /**
   * Leaves out the tables of entities outside the diff scope and the objects of ignored tables,
   * and keeps a column type change only where the model's type does not fit the database's.
   */
  private static void postProcess(DiffResult diffResult, IntellijDatabase modelDatabase) {
    // The shared post-processor runs before the steps below, which then see its edits.
    new DefaultDiffResultPostProcessor((IntellijConnection)modelDatabase.getConnection(), diffResult).postProcessDiffResult();
    LiquibaseGenerationContext context = modelDatabase.getGenerationContext();
    // The generation context's ignore rule applies to both one-sided lists alike.
    diffResult.getMissingObjects().removeIf(context::isIgnoreDatabaseObject);
    diffResult.getUnexpectedObjects().removeIf(context::isIgnoreDatabaseObject);
    // An identity test: the model is the reference only when the reference snapshot was taken from
    // this very database object.
    boolean modelIsReference = diffResult.getReferenceSnapshot().getDatabase() == modelDatabase;
    Map<DatabaseObject, ObjectDifferences> changed = diffResult.getChangedObjects();
    // The loop runs over a copy of the keys because entries of changed are removed inside it.
    for (DatabaseObject object : new ArrayList<>(changed.keySet())) {
      ObjectDifferences differences = changed.get(object);
      if (context.isIgnoreDatabaseObject(object)) {
        changed.remove(object);
        continue;
      }
      // A copy again, since removeDifference alters the collection being walked.
      for (Difference difference : new ArrayList<>(differences.getDifferences())) {
        if (isUndecided(object, difference, modelIsReference)) {
          differences.removeDifference(difference.getField());
        }
      }
      // This reads what is left after the undecided differences are removed, so it may already be
      // null.
      Difference typeDifference = differences.getDifference("type");
      String javaTypeId = object.getAttribute(ColumnSnapshotGenerator.JAVA_TYPE_ATTR, String.class);
      // The database's type is the value from the non-model side.
      Object databaseType = typeDifference == null ? null : modelIsReference ? typeDifference.getComparedValue() : typeDifference.getReferenceValue();
      // Only model columns typed from a Java type are checked, and only when the database side
      // holds a DataType.
      if (object instanceof Column && javaTypeId != null && databaseType instanceof DataType) {
        JavaType javaType = context.getType(javaTypeId);
        // When the Java type accepts the database's type, the type difference goes; any other type
        // difference stays.
        if (!javaType.isTypeChanged((DataType)databaseType, context)) {
          differences.removeDifference("type");
        }
      }
      // An object with nothing left to change is removed, so the changelog gets no change for it.
      if (!differences.hasDifferences()) {
        changed.remove(object);
      }
    }
  }
}
