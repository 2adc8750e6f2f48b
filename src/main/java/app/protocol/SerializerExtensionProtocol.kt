package app.protocol

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import proto.ProtoAnnotation
import proto.ProtoClass
import proto.ProtoConstructor
import proto.ProtoEnumEntry
import proto.ProtoFunction
import proto.ProtoPackage
import proto.ProtoProperty
import proto.ProtoType
import proto.ProtoTypeParameter
import proto.ProtoValueParameter

/**
 * Each GeneratedExtension<M, T> reads a value of type T attached to protobuf message M. Getter,
 * setter, property and compile-time values are all separate extensions on ProtoProperty. Protobuf
 * fills extensions while parsing only if they are registered in extensionRegistry; otherwise they
 * stay unknown fields.
 */
open class SerializerExtensionProtocol(
    val extensionRegistry: ExtensionRegistryLite, private val packageFqName: GeneratedMessageLite.GeneratedExtension<ProtoPackage, Int>, val constructorAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoConstructor, kotlin.collections.List<ProtoAnnotation>>,
    val classAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoClass, kotlin.collections.List<ProtoAnnotation>>,
    val functionAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoFunction, kotlin.collections.List<ProtoAnnotation>>,
    val propertyAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoProperty, kotlin.collections.List<ProtoAnnotation>>,
    val propertyGetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoProperty, kotlin.collections.List<ProtoAnnotation>>,
    val propertySetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoProperty, kotlin.collections.List<ProtoAnnotation>>,
    val enumEntryAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoEnumEntry, kotlin.collections.List<ProtoAnnotation>>,
    val compileTimeValue: GeneratedMessageLite.GeneratedExtension<ProtoProperty, ProtoAnnotation.Argument.Value>,
    val parameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoValueParameter, kotlin.collections.List<ProtoAnnotation>>,
    val typeAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoType, kotlin.collections.List<ProtoAnnotation>>,
    val typeParameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoTypeParameter, kotlin.collections.List<ProtoAnnotation>>
)
