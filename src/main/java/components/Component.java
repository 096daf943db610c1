/*
 * Plain holder whose final fields the constructor sets once, as given: the sets are kept by
 * reference, not copied, and factory is the Mapper that WrappedFactory calls later.
 */
package components;

import functions.Mapper;

import java.util.Set;

public class Component {
   /**
    * May be null; the tests expect a component with a null name to come back unwrapped.
    */
   public final String name;
   public final Set providedInterfaces;
   public final Set dependencies;
   public final int instantiation;
   public final int type;
   /**
    * Maps the container to the component's instance.
    */
   public final Mapper factory;
   public final Set publishedEvents;

   public Component(String name, Set providedInterfaces, Set dependencies, int instantiation, int type, Mapper factory, Set publishedEvents) {
      this.name = name;
      this.providedInterfaces = providedInterfaces;
      this.dependencies = dependencies;
      this.instantiation = instantiation;
      this.type = type;
      this.factory = factory;
      this.publishedEvents = publishedEvents;
   }
}
