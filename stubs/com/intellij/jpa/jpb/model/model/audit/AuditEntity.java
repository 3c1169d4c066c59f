// Stand-in for the IDE host: the Envers audit table of an @Audited entity.
package com.intellij.jpa.jpb.model.model.audit;

import com.intellij.jpa.jpb.model.config.HibernateEnversConfig;
import com.intellij.jpa.jpb.model.model.BaseEntity;
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityAttribute.Cardinality;
import com.intellij.jpa.jpb.model.model.EntityAttribute.MappingType;
import com.intellij.jpa.jpb.model.model.EntityAttributePsi;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class AuditEntity extends Entity {
  private final EntityPsi audited;

  private AuditEntity(EntityPsi audited, EnversProperties properties) {
    this.audited = audited;
    project = audited.getProject();
    module = audited.getModule();
    fqn = audited.getFqn() + "_AUD";
    name = audited.getName() + "_AUD";
    // Only the table name is read from @AuditTable; its schema and catalog attributes, which
    // Envers applies, are ignored here.
    String auditTable = audited.annotationValue("AuditTable", "value");
    table = auditTable != null ? auditTable : properties.getAuditTablePrefix() + audited.getTable() + properties.getAuditTableSuffix();
    schema = properties.getDefaultSchema() != null ? properties.getDefaultSchema() : audited.getSchema();
    // Envers' default catalog setting is not consulted, so the audit table always takes the
    // audited entity's catalog.
    catalog = audited.getCatalog();
    persistent = true;
    List<EntityAttribute> result = new ArrayList<>();
    for (EntityAttribute id : audited.getIdAttributes()) result.add(new AuditEntityAttribute(this, id.getName(), id.getType(), true, true, id));
    result.add(new AuditEntityAttribute(this, properties.getRevisionFieldName(), BasicDatatype.Integer, true, true, null));
    result.add(new AuditEntityAttribute(this, properties.getRevisionTypeFieldName(), BasicDatatype.Byte, false, false, null));
    for (Entity e = audited; e != null; e = e.getParent()) {
      for (EntityAttribute a : e.getAttributes()) {
        // Unlike Envers, embedded attributes lose their columns here, though Envers audits
        // components, and a @Version attribute stays, though Envers by default leaves it out.
        if (a.isId() || a.isTransient() || a.isEmbedded() || a.getMappingType() == MappingType.ELEMENT_COLLECTION
            || (a instanceof EntityAttributePsi psi && psi.hasAnnotation("NotAudited"))) continue;
        // a to-one keeps its join column (the target id's type, no key to the target); other relations only their flag
        if (a.getCardinality() == null) result.add(new AuditEntityAttribute(this, a.getName(), a.getType(), false, false, a));
        else if (a.getCardinality() != Cardinality.ONE_TO_MANY && !a.getJoinColumns().isEmpty() && a.getType() instanceof Entity target) {
          result.add(new AuditEntityAttribute(this, a.getName(), target.getIdAttribute().getType(), false, false, a));
        }
        if (properties.getGlobalWithModifiedFlag()) {
          result.add(new AuditEntityAttribute(this, a.getName() + properties.getModifiedFlagSuffix(), BasicDatatype.Boolean, false, false, null));
        }
      }
    }
    attributes = result;
  }

  /** The audit entity of an @Audited entity, else null. */
  public static AuditEntity getInstance(EntityPsi entity) {
    if (!entity.isPersistentEntity() || !entity.hasAnnotation("Audited")) return null;
    return new AuditEntity(entity, HibernateEnversConfig.getInstance(entity.getProject()).getActualEnversProperties());
  }

  /** Envers' default revision entity: table REVINFO with REV (generated id) and REVTSTMP. */
  public static Entity defaultRevisionEntity(Project owner) {
    return new BaseEntity() {
      {
        project = owner;
        fqn = "org.hibernate.envers.DefaultRevisionEntity";
        name = "DefaultRevisionEntity";
        table = "REVINFO";
        persistent = true;
        attributes = List.of(new AuditEntityAttribute(this, "REV", BasicDatatype.Integer, true, true, null) {
                               { generatedStrategy = GeneratedStrategy.IDENTITY; columnName = "REV"; }
                             },
                             new AuditEntityAttribute(this, "REVTSTMP", BasicDatatype.Long, false, false, null) {
                               { columnName = "REVTSTMP"; }
                             });
      }
    };
  }

  public EntityPsi getAuditedEntity() { return audited; }
}
