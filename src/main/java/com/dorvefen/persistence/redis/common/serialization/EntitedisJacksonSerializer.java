/*
 * Turns Redis values into JSON bytes using a Jackson mapper from factObjectMapper. That mapper
 * adds a type property to every non-final type, so a value read as Object comes back as its own
 * class. The property name defaults to Entitedis.DEFAULT_TYPE_IDENTIFIER, and its values come from
 * the given type id resolver. A null object becomes an empty array, and a null or empty array
 * reads back as null. The date format and the dictionary module change the mapper in place after
 * construction.
 */
package com.dorvefen.persistence.redis.common.serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;

import java.text.DateFormat;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class EntitedisJacksonSerializer implements RedisSerializer<Object> {

  /**
   * Returned for null input; deserialize maps an empty array back to null.
   */
  private static final byte[] EMPTY = new byte[0];

  private ObjectMapper mapper;

  private String typeIdentifier = Entitedis.DEFAULT_TYPE_IDENTIFIER;

  public EntitedisJacksonSerializer(String typeIdentifier, EntitedisJacksonTypeIdResolver typeIdResolver) {
    if (typeIdentifier != null) {
      // A null identifier keeps the default property name.
      this.typeIdentifier = typeIdentifier;
    }
    this.mapper = factObjectMapper(this.typeIdentifier, typeIdResolver, null);
  }

  public EntitedisJacksonSerializer(String typeIdentifier, EntitedisJacksonTypeIdResolver typeIdResolver, DateFormat dateFormat) {
    if (typeIdentifier != null) {
      this.typeIdentifier = typeIdentifier;
    }
    this.mapper = factObjectMapper(this.typeIdentifier, typeIdResolver, dateFormat);
  }

  @Override
  public byte[] serialize(Object source) throws SerializationException {
    if (source != null) {
      try {
        return mapper.writeValueAsBytes(source);
      } catch (JsonProcessingException e) {
        throw new SerializationException("Could not write JSON: " + e.getMessage(), e);
      }
    }
    return EMPTY;
  }

  @Override
  public Object deserialize(byte[] bytes) throws SerializationException {
    // With Object as the target, the written type property decides the concrete class.
    return deserialize(bytes, Object.class);
  }

  public <T> T deserialize(byte[] source, Class<T> type) throws SerializationException {
    // An empty array is what serialize produces for null, so it reads back as null.
    if (type == null || source == null || source.length == 0) {
      return null;
    }
    try {
      return mapper.readValue(source, type);
    } catch (Exception e) {
      throw new SerializationException("Could not read JSON: " + e.getMessage(), e);
    }
  }

  public void setRedisDateFormat(DateFormat dateFormat) {
    mapper.setDateFormat(dateFormat);
  }

  public void setDictSerialization(DictSerialization dictSerialization) {
    if (dictSerialization != null) {
      // DictValue properties then use the @DICT object form instead of bean serialization; a null
      // argument leaves the mapper unchanged.
      mapper.registerModule(
        new SimpleModule()
          .addSerializer(DictValue.class, dictSerialization.getSerializer())
          .addDeserializer(DictValue.class, dictSerialization.getDeserializer())
      );
    }
  }

  /**
   * fact object mapper
   *
   * @return object mapper
   */
  public static ObjectMapper factObjectMapper(String typeIdentifier, TypeIdResolver typeIdResolver, DateFormat dateFormat) {
    ObjectMapper mp = new ObjectMapper();

    // JSON carrying fields that the target class lacks still reads instead of failing.
    mp.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    if (dateFormat != null) {
      mp.setDateFormat(dateFormat);
    }

    // NON_FINAL adds type info for every non-final declared type, and ids come from the given
    // resolver.
    TypeResolverBuilder typer = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL)
      .init(JsonTypeInfo.Id.CLASS, typeIdResolver);

    // The id is written as a property inside the object itself; with an identifier of "@type", an
    // entity named User is written as {"@type":"User", ...}.
    typer = typer.inclusion(JsonTypeInfo.As.PROPERTY);
    typer = typer.typeProperty(typeIdentifier);

    mp.setDefaultTyping(typer);

    return mp;
  }

  public ObjectMapper getMapper() {
    return mapper;
  }
}
