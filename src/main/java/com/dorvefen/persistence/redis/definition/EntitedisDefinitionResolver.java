/*
 * Supplies the common definition handler with the Redis entity and field annotations, and with
 * factories that turn annotated classes and fields into EntitedisDefinition and
 * IndexedisDefinition objects. Entities and fields share one naming rule: an empty annotation
 * value falls back to the Java name. A field counts as the entity's id when its Indexedis type is
 * ID.
 */
package com.dorvefen.persistence.redis.definition;

import com.dorvefen.persistence.common.definition.DefinitionHandler;
import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;
import com.dorvefen.persistence.redis.definition.bean.EntitedisDefinition;
import com.dorvefen.persistence.redis.definition.bean.IndexedisDefinition;

import java.lang.reflect.Field;

public class EntitedisDefinitionResolver extends DefinitionHandler.DefinitionResolverAdapter<Entitedis, Indexedis, EntitedisDefinition, IndexedisDefinition> {

  private EntityDefinition.EntityResolver<Entitedis, IndexedisDefinition> entitedisResolver = new EntityDefinition.EntityResolver<Entitedis, IndexedisDefinition>() {

    @Override
    public String resolveName(Entitedis annotation, Class clz) {
      // An @Entitedis with an empty value on class Order gives "Order", while the value "order"
      // gives "order".
      return annotation.value().isEmpty() ? clz.getSimpleName() : annotation.value();
    }

    @Override
    public boolean isId(IndexedisDefinition indexedisDefinition) {
      // Only fields whose annotation type is ID count as the entity's id.
      return Indexedis.Type.ID.equals(indexedisDefinition.getAnnotation().type());
    }
  };

  private FieldDefinition.FieldResolver<Indexedis> indexedisResolver = new FieldDefinition.FieldResolver<Indexedis>() {

    @Override
    public String resolveName(Indexedis field, Field ref) {
      // An empty Indexedis value uses the Java field name, so a field userName with no value is
      // named "userName".
      return field.value().isEmpty() ? ref.getName() : field.value();
    }
  };

  @Override
  public Class<Entitedis> resolveEntityAnnotationClass() {
    return Entitedis.class;
  }

  @Override
  public Class<Indexedis> resolveFieldAnnotationClass() {
    return Indexedis.class;
  }

  @Override
  public EntitedisDefinition resolveEntityDefinition(Entitedis annotation, Class clz) {
    // Every entity definition receives the same resolver instance.
    return new EntitedisDefinition(annotation, clz, entitedisResolver);
  }

  @Override
  public IndexedisDefinition resolveFieldDefinition(Indexedis annotation, Field ref) {
    // Every field definition receives the same field resolver instance.
    return new IndexedisDefinition(annotation, ref, indexedisResolver);
  }
}
