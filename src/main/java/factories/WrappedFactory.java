/*
 * Decorates a component's factory so that building its instance shows up in system traces as a
 * section named by name, opened and closed on the calling thread.
 */
package factories;

import android.os.Trace;

import components.Component;
import functions.Mapper;

/**
 * Gives what the component's own factory gives, inside a trace section named after the component.
 */
public class WrappedFactory implements Mapper {
   public final int kind;
   public final String name;
   public final Component component;

   public WrappedFactory(int kind, String name, Component component) {
      this.kind = kind;
      this.name = name;
      this.component = component;
   }

   @Override
   public Object apply(Object container) {
      Trace.beginSection(this.name);
      // The finally keeps the begin and end calls paired even when the factory throws.
      try {
         return this.component.factory.apply(container);
      } finally {
         Trace.endSection();
      }
   }
}
