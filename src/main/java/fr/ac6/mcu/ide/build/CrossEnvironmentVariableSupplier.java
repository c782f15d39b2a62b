/*
 * Supplies two build environment variables to CDT for a configuration: PATH, prepended with the
 * compiler directory and the make directory, and compiler_prefix, replaced by the toolchain's
 * prefix option. getVariable matches the requested name with each nested class's isVar and builds
 * a new object from the configuration's toolchain options. getVariables returns both. No value is
 * cached, so each query reads the current option values.
 */
package fr.ac6.mcu.ide.build;

import fr.ac6.mcu.ide.MCUIdePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * This Class is a supplier for environment variables specific to the MCU project
 */
public class CrossEnvironmentVariableSupplier implements IConfigurationEnvironmentVariableSupplier {

	/**
	 * Any name other than these two returns null, leaving it to other environment suppliers.
	 */
	@Override
	public IBuildEnvironmentVariable getVariable(String name, IConfiguration configuration, IEnvironmentVariableProvider provider) {
		if (PathEnvironmentVariable.isVar(name))
			return PathEnvironmentVariable.create(configuration);
		if (PrefixEnvironmentVariable.isVar(name))
			return PrefixEnvironmentVariable.create(configuration);
		return null;
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
		// The nested classes do not override equals or hashCode, so both instances are kept, and
		// the array order is whatever the HashSet yields.
		Set<IBuildEnvironmentVariable> envVars = new HashSet<IBuildEnvironmentVariable>();
		envVars.add(PathEnvironmentVariable.create(configuration));
		envVars.add(PrefixEnvironmentVariable.create(configuration));

		return envVars.toArray(new IBuildEnvironmentVariable[envVars.size()]);
	}
	
	/**
	 * Holds the resolved compiler and make directories; create always sets gccPath, while makePath
	 * is null when the make location could not be found.
	 */
	private static class PathEnvironmentVariable implements IBuildEnvironmentVariable{

		private File gccPath;
		private File makePath;

		/** Name of the variable */
		public static String name = "PATH";

		
		private PathEnvironmentVariable(File gccPath, File makePath){
			this.gccPath = gccPath;
			this.makePath = makePath;
		}


		/**
		 * Returns an environment variable prepending the compiler path and the
		 * make location of the given configuration to the PATH.
		 */
		public static PathEnvironmentVariable create(IConfiguration configuration){

			// Get the compiler path from the toolchain's path option
			IToolChain toolchain = configuration.getToolChain();
			// The path option may contain ${...} variables; they are resolved with the string
			// variable manager, and passing false means undefined variables are not reported as
			// errors.
			IOption option = toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.path");
			String pathCompiler = (String)option.getValue();
			if(pathCompiler.contains("${")){
				try {
					pathCompiler = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(pathCompiler, false);
				} catch (CoreException e) {
					// On failure the unresolved string is kept and used as the path.
					e.printStackTrace();
				};
			}
			
			// Uses "<path>/bin" if it is a directory, otherwise the path itself; for example,
			// "/opt/gcc" with an existing "/opt/gcc/bin" yields "/opt/gcc/bin".
			File gccRoot = new File(pathCompiler);
			File bin = new File(gccRoot,"bin");
			
			/* Handle optional bin folder */
			if(bin.isDirectory())
				gccRoot = bin;
			// makePath stays null if getMakeLocation throws, and then make is left out of PATH.
			String makePath = null;
			try {
				makePath = MCUIdePlugin.getMakeLocation();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File makeRoot = null;
			if ((makePath != null)){
				// The same optional bin rule as for the compiler applies to the make location.
				makeRoot = new File(makePath);
				File makeBin = new File(makeRoot,"bin");
				/* Handle optional bin folder */
				if(makeBin.isDirectory())
					makeRoot = makeBin;
			}
			
			
			return new PathEnvironmentVariable(gccRoot, makeRoot);
		}

		public static boolean isVar(String name) {
			/* Assume that the Windows OS PATH variable is case-insensitive.
			* (Some people also set Path). */
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				// On Windows the match ignores case, so a request for "Path" or "path" is also
				// answered.
				return name.equalsIgnoreCase(PathEnvironmentVariable.name);
			} else {
				return name.equals(PathEnvironmentVariable.name);
			}
		}

		@Override
		public String getDelimiter() {
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				// The Windows PATH separator is ";", while other systems use ":".
				return ";";
			}
			else {
				return ":";
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getOperation() {
			// PREPEND makes CDT place this value before the existing PATH, so these tools are
			// found first.
			return IBuildEnvironmentVariable.ENVVAR_PREPEND;
		}

		@Override
		public String getValue() {
			String value = "";
			// For example, on Linux "/opt/gcc/bin" and "/opt/make/bin" give
			// "/opt/gcc/bin:/opt/make/bin"; without make only the compiler path remains.
			if(gccPath != null)
				value += gccPath.getAbsolutePath();

			if(makePath != null)
				value += getDelimiter()+makePath.getAbsolutePath();

			return value;
		}
	}
	/**
	 * Exposes the toolchain's compiler prefix to the build under the name compiler_prefix.
	 */
	private static class PrefixEnvironmentVariable implements IBuildEnvironmentVariable{

		private String prefix;

		/** Name of the variable */
		public static String name = "compiler_prefix";

		
		private PrefixEnvironmentVariable(String prefix){
			this.prefix = prefix;
		}


		/**
		 * Returns an environment variable corresponding to the compiler prefix of
		 * the given configuration.
		 */
		public static PrefixEnvironmentVariable create(IConfiguration configuration){

			// Get the compiler prefix from the toolchain's prefix option
			IToolChain toolchain = configuration.getToolChain();
			IOption option = toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.prefix");
			// The option value is cast to String and stored unchanged.
			return new PrefixEnvironmentVariable((String)option.getValue());
		}

		public static boolean isVar(String name) {
			return name.equals(PrefixEnvironmentVariable.name);
		}

		@Override
		public String getDelimiter() {
			// No delimiter is needed because the value replaces the variable rather than being
			// appended to it.
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getOperation() {
			// REPLACE overrides any existing compiler_prefix value with the toolchain's prefix.
			return IBuildEnvironmentVariable.ENVVAR_REPLACE;
		}

		@Override
		public String getValue() {
			return prefix;
		}
	}
	
}
