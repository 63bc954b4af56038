/*
 * Maps classes to the type ids the Redis mapper writes, and ids back to types. A class with an
 * entity definition uses the definition's name, and any other class uses its fully qualified name.
 * On reading, an id is first looked up as an entity name. Failing that, only ids starting with
 * "java." are loaded by class name, and any other id resolves to null.
 */
package com.dorvefen.persistence.redis.common.serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.redis.definition.bean.EntitedisDefinition;
import com.dorvefen.persistence.redis.definition.bean.IndexedisDefinition;

import java.io.IOException;

public class EntitedisJacksonTypeIdResolver extends TypeIdResolverBase {

  /**
   * Searched by class when writing and by entity name when reading.
   */
  private Definitions<EntitedisDefinition, IndexedisDefinition> definitions;

  public EntitedisJacksonTypeIdResolver(Definitions<EntitedisDefinition, IndexedisDefinition> definitions) {
    this.definitions = definitions;
  }

  @Override
  public String idFromValue(Object value) {
    if (value == null) return null;
    return idFromValueAndType(value, value.getClass());
  }

  @Override
  public String idFromValueAndType(Object value, Class<?> suggestedType) {
    if (value == null) return null;
    // A class whose definition is named "User" gives "User", while java.util.ArrayList gives its
    // full class name.
    EntitedisDefinition defi = definitions.get(suggestedType);
    if (defi != null) {
      return defi.getName();
    }
    return suggestedType.getName();
  }

  @Override
  public JavaType typeFromId(DatabindContext context, String id) throws IOException {
    // Entity names are tried first, matching idFromValueAndType, which writes the entity name for
    // any class that has a definition.
    EntitedisDefinition defi = definitions.pickEntity(id);
    Class clz = null;
    if (defi == null) {
      // Only the JDK's own types are looked up by class name. Any other id that names no entity
      // resolves to nothing, so no class it names is loaded or instantiated.
      if (id != null && id.startsWith("java.")) {
        try {
          clz = Class.forName(id);
        } catch (ClassNotFoundException ignore) {
        }
      }
    } else {
      clz = defi.getRef();
    }
    return clz == null ? null : context.getTypeFactory().constructType(clz);
  }

  @Override
  public JsonTypeInfo.Id getMechanism() {
    // CUSTOM because the ids can be entity names rather than class names.
    return JsonTypeInfo.Id.CUSTOM;
  }
}
