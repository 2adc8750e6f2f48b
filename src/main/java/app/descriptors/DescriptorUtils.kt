package app.descriptors

import descriptors.CallableDescriptor
import descriptors.ClassDescriptor
import descriptors.ValueParameterDescriptor
import impl.ValueParameterDescriptorImpl
import javaclasses.JavaClassDescriptor
import resolve.ModuleUtils
import types.KotlinType

/**
 * Rebuilds each old parameter on newOwner with the new type at the same position, keeping its
 * index, name, annotations, default-value and inline flags.
 */
fun copyValueParameters(
    newValueParameterTypes: Collection<KotlinType>,
    oldValueParameters: Collection<ValueParameterDescriptor>,
    newOwner: CallableDescriptor
): List<ValueParameterDescriptor> {
    // zip would silently drop the extra items of the longer collection, so the sizes must match;
    // assert is only checked when JVM assertions are enabled.
    assert(newValueParameterTypes.size == oldValueParameters.size)
    val list = newValueParameterTypes.zip(oldValueParameters).map {
        (parameterType, valueParameterDescriptor) ->
        ValueParameterDescriptorImpl(
            newOwner,
            null,
            valueParameterDescriptor.index,
            valueParameterDescriptor.annotations,
            valueParameterDescriptor.name,
            parameterType,
            valueParameterDescriptor.declaresDefaultValue(),
            valueParameterDescriptor.isCrossinline,
            valueParameterDescriptor.isNoinline,
            // Only vararg parameters get an element type
            if (valueParameterDescriptor.varargElementType == null) null else ModuleUtils.getModule(newOwner).typeSubstitutor.substitute(
                parameterType
            ),
            valueParameterDescriptor.source
        )
    }
    return list
}

// Walks outward through the enclosing classes until one has a matching static scope
fun ClassDescriptor.findOuterClass(): JavaClassDescriptor? {
    val outerClass = ModuleUtils.getOuterClass(this)
    if (outerClass == null) {
        return null
    }
    // An outer class without a matching static scope does not end the search; only reaching a
    // class with no outer class returns null.
    return (outerClass.staticScope as? JavaClassDescriptor)
        ?: outerClass.findOuterClass()
}
