// Stand-in for the IDE host: the message telling the entity structure view to rebuild.
package com.intellij.jpa.jpb.model.ui.structure;

import com.intellij.util.messages.Topic;

public interface StructureViewUpdateTrigger {
  Topic<StructureViewUpdateTrigger> TOPIC = Topic.create("jpb structure view update", StructureViewUpdateTrigger.class);

  void update();
}
