/*
 * Holds string identifiers for the C++ project nature, the C and C++ language settings, and the C
 * and C++ linker tools and options used by ConvertToCpp. Linker ids come in C/C++ pairs: the
 * converter reads the option under the C id and writes its value under the paired C++ id. Several
 * pairs here are not referenced in ConvertToCpp: noshared, shared, soname, implname, defname, prof
 * and gprof. The C++-only noexceptions and nortti ids are not referenced there either.
 */
package fr.ac6.mcu.ide.handlers.convert;

/**
 * ConvertToCpp reaches these fields through a static import, and as interface fields they are
 * public, static and final.
 */
public interface IConvertCCPPConstants {
	/**
	 * Appended to the project's nature ids; the two language ids are compared with
	 * ICLanguageSetting.getLanguageId.
	 */
	static final String CPP_NATURE_ID = "org.eclipse.cdt.core.ccnature";
	static final String C_LANG_ID = "org.eclipse.cdt.core.gcc";
	static final String CPP_LANG_ID = "org.eclipse.cdt.core.g++";

	/**
	 * Superclass ids passed to getToolsBySuperClassId to find the linker tools in a tool chain.
	 */
	static final String TOOL_C_LINKER_ID = "fr.ac6.managedbuild.tool.gnu.cross.c.linker";
	static final String TOOL_CPP_LINKER_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker";
	// GNU Linker Option Ids
	static final String TOOL_C_LINKER_SCRIPT_ID = "fr.ac6.managedbuild.tool.gnu.cross.c.linker.script";
	static final String TOOL_CPP_LINKER_SCRIPT_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.script";

	static final String TOOL_C_LINKER_MAP_ID = "fr.ac6.managedbuild.tool.gnu.cross.c.linker.map";
	static final String TOOL_CPP_LINKER_MAP_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.map";

	static final String TOOL_C_LINKER_GCSECTIONS_ID = "fr.ac6.managedbuild.tool.gnu.cross.c.linker.gcsections";
	static final String TOOL_CPP_LINKER_GCSECTIONS_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.gcsections";

	static final String TOOL_C_LINKER_LIBMATH_ID = "fr.ac6.managedbuild.tool.gnu.cross.c.linker.libmath";
	static final String TOOL_CPP_LINKER_LIBMATH_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.libmath";

	// Specific C++ options
	static final String TOOL_CPP_LINKER_NOEXCEPTIONS_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.noexceptions";
	static final String TOOL_CPP_LINKER_NORTTI_ID = "fr.ac6.managedbuild.tool.gnu.cross.cpp.linker.nortti";

	// Cdt Toolchain options
	static final String TOOL_C_LINKER_OPTION_NOSTART_ID = "gnu.c.link.option.nostart";
	static final String TOOL_CPP_LINKER_OPTION_NOSTART_ID = "gnu.cpp.link.option.nostart";
	static final String TOOL_C_LINKER_OPTION_NODEFLIBS_ID = "gnu.c.link.option.nodeflibs";
	static final String TOOL_CPP_LINKER_OPTION_NODEFLIBS_ID = "gnu.cpp.link.option.nodeflibs";
	static final String TOOL_C_LINKER_OPTION_NOSTDLIBS_ID = "gnu.c.link.option.nostdlibs";
	static final String TOOL_CPP_LINKER_OPTION_NOSTDLIBS_ID = "gnu.cpp.link.option.nostdlibs";
	static final String TOOL_C_LINKER_OPTION_STRIP_ID = "gnu.c.link.option.strip";
	static final String TOOL_CPP_LINKER_OPTION_STRIP_ID = "gnu.cpp.link.option.strip";
	static final String TOOL_C_LINKER_OPTION_NOSHARED_ID = "gnu.c.link.option.noshared";
	static final String TOOL_CPP_LINKER_OPTION_NOSHARED_ID = "macosx.c.link.option.noshared";
	static final String TOOL_C_LINKER_OPTION_LIBS_ID = "gnu.c.link.option.libs";
	static final String TOOL_CPP_LINKER_OPTION_LIBS_ID = "gnu.cpp.link.option.libs";
	static final String TOOL_C_LINKER_OPTION_PATHS_ID = "gnu.c.link.option.paths";
	static final String TOOL_CPP_LINKER_OPTION_PATHS_ID = "gnu.cpp.link.option.paths";
	static final String TOOL_C_LINKER_OPTION_LDFLAGS_ID = "gnu.c.link.option.ldflags";
	/**
	 * The C++ id ends in "flags" where the C id ends in "ldflags", so the C++ partner of an option
	 * cannot be derived by renaming the C id and must be taken from its constant.
	 */
	static final String TOOL_CPP_LINKER_OPTION_LDFLAGS_ID = "gnu.cpp.link.option.flags";
	static final String TOOL_C_LINKER_OPTION_OTHER_ID = "gnu.c.link.option.other";
	static final String TOOL_CPP_LINKER_OPTION_OTHER_ID = "gnu.cpp.link.option.other";
	static final String TOOL_C_LINKER_OPTION_USEROBJS_ID = "gnu.c.link.option.userobjs";
	static final String TOOL_CPP_LINKER_OPTION_USEROBJS_ID = "gnu.cpp.link.option.userobjs";
	static final String TOOL_C_LINKER_OPTION_SHARED_ID = "gnu.c.link.option.shared";
	static final String TOOL_CPP_LINKER_OPTION_SHARED_ID = "gnu.cpp.link.option.shared";
	static final String TOOL_C_LINKER_OPTION_SONAME_ID = "gnu.c.link.option.soname";
	static final String TOOL_CPP_LINKER_OPTION_SONAME_ID = "gnu.cpp.link.option.soname";
	static final String TOOL_C_LINKER_OPTION_IMPLNAME_ID = "gnu.c.link.option.implname";
	static final String TOOL_CPP_LINKER_OPTION_IMPLNAME_ID = "gnu.cpp.link.option.implname";
	static final String TOOL_C_LINKER_OPTION_DEFNAME_ID = "gnu.c.link.option.defname";
	static final String TOOL_CPP_LINKER_OPTION_DEFNAME_ID = "gnu.cpp.link.option.defname";
	static final String TOOL_C_LINKER_OPTION_DEBUG_PROF_ID = "gnu.c.link.option.debugging.prof";
	static final String TOOL_CPP_LINKER_OPTION_DEBUG_PROF_ID = "gnu.cpp.link.option.debugging.prof";
	static final String TOOL_C_LINKER_OPTION_DEBUG_GPROF_ID = "gnu.c.link.option.debugging.gprof";
	static final String TOOL_CPP_LINKER_OPTION_DEBUG_GPROF_ID = "gnu.cpp.link.option.debugging.gprof";
}
