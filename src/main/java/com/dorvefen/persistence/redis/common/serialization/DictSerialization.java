/*
 * Stores dictionary values as a JSON object with a single "@DICT" string field, taking each
 * value's category from the entity definition of the bean that holds it. The serializer reads the
 * category from the output context, has the provider complete the value in some cases, and writes
 * the string from provider.keep. The deserializer reads that string back and passes it, with the
 * category, to provider.provide. The provider sits in a static field that every constructor call
 * overwrites, so both inner classes and the static getter use the provider of the most recently
 * built instance.
 */
package com.dorvefen.persistence.redis.common.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.redis.definition.bean.EntitedisDefinition;
import com.dorvefen.persistence.redis.definition.bean.IndexedisDefinition;
import com.dorvefen.persistence.redis.template.RedisaoPrime;

import java.io.IOException;

/**
 * 字典配置处理单元。
 */
public class DictSerialization {

  /**
   * Name of the single field in the dictionary JSON object; the deserializer reads text only when
   * the object's first field has this name.
   */
  private static final String IDENTIFIER = "@DICT";

  /**
   * Static and shared by all instances: each constructor replaces it, and the inner serializer and
   * deserializer read this field rather than a per-instance copy.
   */
  private static DictProvider provider;

  private DictSerializer serializer;
  private DictDeserializer deserializer;

  public static DictProvider getDictProvider() {
    return provider;
  }

  public DictSerialization(DictProvider provider) {
    // Rejected here because deserialize, and the keep call in serialize, use the provider without
    // checking it.
    if (provider == null) {
      throw new IllegalArgumentException("Argument [provider] should not be null");
    }
    DictSerialization.provider = provider;
    serializer = new DictSerializer();
    deserializer = new DictDeserializer();
  }

  public DictSerializer getSerializer() {
    return serializer;
  }

  public DictDeserializer getDeserializer() {
    return deserializer;
  }

  /**
   * 从定义映射集中检索出给定类型中对应给定字段的类别标识。
   *
   * @param clz       给定类型
   * @param fieldName 给定字段
   * @return 对应给定字段的类别标识。
   */
  public DictCategory pickCategory(Class<?> clz, String fieldName) {
    // Yields null when the class has no registered entity definition or the field has no
    // definition, and callers treat null as meaning there is no category.
    EntitedisDefinition edefi = RedisaoPrime.definitions().get(clz);
    if (edefi != null) {
      IndexedisDefinition fdefi = edefi.pickField(fieldName);
      return fdefi == null ? null : fdefi.getCategory();
    }
    return null;
  }

  /**
   * 从序列化上下文中取当前场景对应的类别 。
   *
   * <pre>
   * 请确保目标成员为普通成员而非任意数据容器及其子容器，
   * 即序列化或反序列化的是实体类的普通成员变量，而非整个数据容器或其子容器。
   * </pre>
   *
   * @param ctx 给定序列化上下文。
   * @return 类别标识。
   */
  public DictCategory pickCategory(JsonStreamContext ctx) {
    if (ctx != null) {
      if (ctx.inRoot()) { // 目标成员为Java顶级类，字典针对顶级类既无意义。
        throw new DictValueInRootException();
      }
      // The current value is the bean that owns the property and the current name is that
      // property, so a field status on an Order entity is looked up in Order's definition under
      // status.
      return pickCategory(ctx.getCurrentValue().getClass(), ctx.getCurrentName());
    }
    return null;
  }

  public class DictSerializer extends JsonSerializer<DictValue> {

    @Override
    public void serialize(DictValue dictValue, JsonGenerator jgen, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
      // The property name has already been written, so the output context is the owning bean's,
      // and the category comes from that field's definition.
      DictCategory category = pickCategory(jgen.getOutputContext());
      if (category != null) {
        // Any category already on the value is replaced by the one from the field definition.
        dictValue.setCategory(category.value());
      }
      if (provider != null && dictValue.getCode() == null || dictValue.getCode().toString().isEmpty()) {
        dictValue = provider.complete(dictValue);
      }
      // Output is an object whose only field is @DICT, holding the string from provider.keep.
      jgen.writeStartObject();
      jgen.writeStringField(IDENTIFIER, provider.keep(dictValue));
      jgen.writeEndObject();
    }

    @Override
    public Class<DictValue> handledType() {
      return DictValue.class;
    }

    @Override
    public void serializeWithType(DictValue dictValue, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
      // The type serializer is ignored, so no type property is added around the @DICT object even
      // though the mapper uses default typing.
      serialize(dictValue, gen, serializers);
    }
  }

  public class DictDeserializer extends JsonDeserializer<DictValue> {

    @Override
    public DictValue deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      // The parser is inside the value's own object here, so the parent context belongs to the
      // owning bean and names the property being read.
      JsonStreamContext context = jp.getParsingContext().getParent();
      DictCategory category = pickCategory(context);
      String categoryValue = category == null ? null : category.value();
      // Stays empty unless the input is an object whose first field is @DICT with a string value,
      // and the provider then receives an empty text.
      String text = "";
      JsonToken t = jp.getCurrentToken();
      if (t == JsonToken.START_OBJECT) {
        t = jp.nextToken();
      }
      // After the string is read, the loop below skips the remaining tokens up to the object's
      // end, leaving the parser where Jackson expects it after this value.
      if (t == JsonToken.FIELD_NAME && IDENTIFIER.equals(jp.getCurrentName()) && JsonToken.VALUE_STRING == jp.nextToken()) {
        text = jp.getText();
        while (JsonToken.END_OBJECT != jp.nextToken()) ;
      }
      // categoryValue is null when the field has no definition.
      return provider.provide(categoryValue, text);
    }

    @Override
    public Class<DictValue> handledType() {
      return DictValue.class;
    }

    @Override
    public Object deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
      // Mirrors serializeWithType: no type property is expected around the @DICT object.
      return deserialize(jp, ctxt);
    }
  }

  /**
   * 当无字段容器存储{@link DictValue}时，无法进行字典标识的检索操作。
   */
  public static class DictValueInRootException extends RuntimeException {

    /**
     * Thrown by pickCategory when the value being processed is the root of the JSON rather than a
     * bean property.
     */
    public DictValueInRootException() {
      super("DictValue serialization is not allowed as root beans, it can only be as properties.");
    }
  }
}
