/*
 * Supplies the sequences that the processed entities of one schema need, either one by name or all
 * of them added to a schema the snapshot has found. collectSequences keeps the processed entities
 * whose model schema maps to the given schema and lets the Liquibase generator produce their
 * sequences. It then rebuilds each sequence through the object factory, carrying over its start
 * value and increment and setting the schema. Both paths rebuild the full list on every call.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Sequence;

/**
 * The sequences the processed entities of each schema generate their ids from.
 */
public class SequenceSnapshotGenerator extends IntellijSnapshotGenerator {

  public SequenceSnapshotGenerator() {
    super(Sequence.class, new Class[]{Schema.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    for (Sequence sequence : collectSequences(getDatabase(snapshot), ((Sequence)example).getSchema())) {
      // Names match ignoring case, so a lookup for PET_SEQ finds pet_seq.
      if (sequence.getName().equalsIgnoreCase(example.getName())) return sequence;
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    if (!(foundObject instanceof Schema schema) || !snapshot.getSnapshotControl().shouldInclude(Sequence.class)) return;
    for (Sequence sequence : collectSequences(getDatabase(snapshot), schema)) {
      schema.addDatabaseObject(sequence);
    }
  }

  private static List<Sequence> collectSequences(IntellijDatabase database, Schema schema) {
    List<Sequence> result = new ArrayList<>();
    // A database without sequence support yields an empty list, so neither path finds or adds
    // anything.
    if (!database.supportsSequences()) return result;
    OrmDiffModelProvider provider = getProvider(database);
    List<OrmEntity> entities = ContainerUtil.filter(database.getOrmEntitiesToProcess(), it -> isInSchema(database, provider.getSchemaName(it), schema));
    for (Sequence sequence : database.getLiquibaseGenerator().generateSequences(schema, entities)) {
      // When generated sequences share a name, ignoring case, only the first one is kept; a later
      // one with a different start value or increment is dropped.
      if (result.stream().noneMatch(it -> it.getName().equalsIgnoreCase(sequence.getName()))) {
        result.add(database.getDbObjectFactory().createSequence(sequence.getName())
                     .setStartValue(sequence.getStartValue())
                     .setIncrementBy(sequence.getIncrementBy())
                     .setSchema(schema));
      }
    }
    return result;
  }
}
