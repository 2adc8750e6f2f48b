package app.descriptors

import annotations.Annotations
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.PropertyAccessorDescriptor
import descriptors.PropertyDescriptor

/**
 * The getter supplies visibility, modality and source, the name comes from overriddenProperty, and
 * whether a setter exists is passed on as a flag.
 */
class PropertyGetterDescriptor(
    ownerDescriptor: ClassDescriptor,
    private val getterMethod: PropertyAccessorDescriptor,
    private val setterMethod: PropertyAccessorDescriptor?,
    private val overriddenProperty: PropertyDescriptor
) : PropertyDescriptorBase(
    ownerDescriptor, Annotations.EMPTY, getterMethod.visibility,
    getterMethod.modality, setterMethod != null, overriddenProperty.name,
    getterMethod.source, null, CallableMemberDescriptor.Kind.DECLARATION, false, null
)
