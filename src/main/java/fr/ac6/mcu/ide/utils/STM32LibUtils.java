package fr.ac6.mcu.ide.utils;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Firmware;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.ui.dialogs.InstallDialog;
import fr.ac6.mcu.ide.ui.dialogs.SetLocalFirmwareDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class STM32LibUtils {

	/**
	 * extract a zip
	 * @param zipPath absolute path
	 * @param destDir root directory where unzip archive files
	 * @param monitor Progress monitor
	 * @return lib folder
	 */
	public static File extractLibraryFromZip(String zipPath, String destDir, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish){
		File zipFile = new File(zipPath);
		File firmwareFile = null;
		String libFolderName = null;
		
		File destFile = new File(destDir);
		if(!destFile.exists()){
			destFile.mkdirs();
		}
		if(zipFile.exists()){
			//extract the local firmware archive into his local location
			
			libFolderName = ZipUtils.extractLib(zipPath, destFile.getAbsolutePath(), monitor, isDownloadOrExtractFinish);
			//example : libFolderName = STM32F10x_StdPeriph_Lib_V3.5.0
			
			if(libFolderName != null){
				firmwareFile = new File(destFile, libFolderName);
				// An archive that holds only an installer gives an .exe instead of a folder. The
				// folder the user chose for that installer, saved under the zip's file name, is
				// used instead.
				if(firmwareFile != null && firmwareFile.exists() && firmwareFile.isFile() && firmwareFile.getName().endsWith(".exe")){
					String localFirmwarePath = null;
					localFirmwarePath = STM32LibUtils.loadLocalFirmwarePath(zipFile.getName());
					if(localFirmwarePath != null){
						return new File(localFirmwarePath);
					}
				}
			}
		}
		return firmwareFile;
	}
	

	/**
	 * read the root folder of a zip to get library folder
	 * @param zipPath absolute path
	 * @param destDir root directory where unzip archive files
	 * @param monitor Progress monitor
	 * @return lib folder
	 */
	public static File getLibraryFolderFromZip(String zipPath, String destDir, IProgressMonitor monitor){
		File zipFile = new File(zipPath);
		File firmwareFile = null;
		String libFolderName = null;
		
		File destFile = new File(destDir);
		if(!destFile.exists()){
			destFile.mkdirs();
		}
		if(zipFile.exists()){
			//example : libFolderName = STM32F10x_StdPeriph_Lib_V3.5.0
			
			libFolderName = ZipUtils.readRootdir(zipPath);
			firmwareFile = new File(destFile, libFolderName);
			if(firmwareFile.exists() && firmwareFile.isFile() && firmwareFile.getName().endsWith(".exe")){
				String localFirmwarePath = null;
				localFirmwarePath = STM32LibUtils.loadLocalFirmwarePath(zipFile.getName());
				if(localFirmwarePath != null){
					return new File(localFirmwarePath);
				}
			}
		}
		return firmwareFile;
	}
	
	
	/**
	 * launch the install of the firmware *.exe file
	 * @param exeFile
	 * @return the file*.exe where the path is defined by the user
	 * @throws MalformedURLException 
	 */
	public static File installExeFirmware(ITargetPart target, String type, File exeFile) throws MalformedURLException{
		Firmware firmware = getFirmware(target, type);
		if(firmware != null){
			String zipName = STM32LibUtils.getFilenameFromPath(firmware.getUrl());
			
			String localFirmwarePath = null;
			InstallDialog dialog = new InstallDialog(new Shell());
			String choice = dialog.open();
			// "install" runs the installer, then asks where it put the firmware. "notice" only
			// asks, and keeps the answer only if that path exists. Any other choice returns null.
			if(choice.equals("install")){
				STM32LibUtils.launchInstall(exeFile);
				SetLocalFirmwareDialog fdialog = new SetLocalFirmwareDialog(new Shell());
				localFirmwarePath = fdialog.open();
				STM32LibUtils.saveLocalFirmwarePath(zipName, localFirmwarePath);
			}else{
				if(choice.equals("notice")){
					SetLocalFirmwareDialog fdialog = new SetLocalFirmwareDialog(new Shell());
					localFirmwarePath = fdialog.open();
					if(new File(localFirmwarePath).exists()){
						STM32LibUtils.saveLocalFirmwarePath(zipName, localFirmwarePath);
					}else{
						return null;
					}
				}
			}
			if(localFirmwarePath != null){
				return new File(localFirmwarePath);
			}
		}
		
		return null;
		
	}
	
	
	private static String loadLocalFirmwarePath(String zipName){
		// One "zipName=path" line per firmware whose installer was run or whose location the user
		// gave.
		File listFirmFile = new File(MCUIdePlugin.getFirmwareDirectoryLocation()+File.separatorChar+"local_firmwares");
		Map<String,String> mapFirmwares = new HashMap<String,String>();
		if(listFirmFile.exists()){
			try {
				BufferedReader reader = new BufferedReader(
						new FileReader(listFirmFile.getAbsolutePath()));
				String line;
				while ((line = reader.readLine()) != null) {
					// The limit of 2 keeps any '=' after the first inside the path. Each line must
					// hold an '='; a later line with the same key wins.
					String[] elements = line.split("=",2);
					mapFirmwares.put(elements[0], elements[1]);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mapFirmwares.get(zipName);
	}
	
	
	private static void saveLocalFirmwarePath(String zipName, String pathToLocalFirmware){
		File listFirmFile = new File(MCUIdePlugin.getFirmwareDirectoryLocation()+File.separatorChar+"local_firmwares");
		Map<String,String> mapFirmwares = new HashMap<String,String>();
		if(listFirmFile.exists()){
			try {
				BufferedReader reader = new BufferedReader(
						new FileReader(listFirmFile.getAbsolutePath()));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] elements = line.split("=",2);
					mapFirmwares.put(elements[0], elements[1]);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				listFirmFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The whole file is rewritten from the map, so line order is not kept between saves.
		mapFirmwares.put(zipName, pathToLocalFirmware);
		//saving
		try{
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(listFirmFile, false));
			for(String key : mapFirmwares.keySet()){
				writer.write(key+"="+mapFirmwares.get(key));
				writer.newLine();
			}
			writer.flush();
			writer.close();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * launch the process of the given file
	 * @param executableFile
	 */
	private static void launchInstall(File executableFile){
		try {
			// exec returns without waiting, so the location dialog that follows may open while the
			// installer is still running.
			Runtime.getRuntime().exec(new String[] {executableFile.getAbsolutePath()});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * read file from URL
	 * @param source URL of the file to read
	 * @throws IOException 
	 */
	public static String readFromFile(URL source) throws IOException{
		char[] chars;
		chars = new char[4092];
		InputStreamReader contentsReader = null;
		StringBuilder buffer = new StringBuilder();
		// Only "%20" is decoded, so the URL must name a local file whose path has no other
		// escapes.
		String filename = source.getFile().replaceAll("%20", " ");
		int c;

		// Missing files fail before any stream is opened.
		if(!new File(filename).exists())
			throw new FileNotFoundException();
		contentsReader = new InputStreamReader(source.openStream());
		do {
			c = contentsReader.read(chars);
			if(c == -1)
				break;
			buffer.append(chars,0,c);
		} while (c != -1);
		contentsReader.close();
		return buffer.toString();
	}
	
	
	//
	//			--- Firmware Utils ---
	//
	
	
	/**
	 * make a new firmware result of the union of 2 Firmware
	 * @param topFirmware
	 * @param botFirmware
	 * @return the union of the two firmwares
	 */
	private static Firmware unionFirmware(Firmware topFirmware, Firmware botFirmware){
		// topFirmware comes from the child target and botFirmware from its parent. The child's
		// non-empty name, URL and defines override a copy of the parent's; if the types differ,
		// the parent's wins.
		Firmware firmware = null;
		if(botFirmware != null){
			if(topFirmware != null && topFirmware.getType().equals(botFirmware.getType())){
				firmware = new Firmware(botFirmware);
				if(topFirmware.getName() != null && !topFirmware.getName().isEmpty())
					firmware.setName(topFirmware.getName());

				if(topFirmware.getUrl() != null && !topFirmware.getUrl().isEmpty())
					firmware.setUrl(topFirmware.getUrl());

				if(topFirmware.getListCDefines() != null && topFirmware.getListCDefines().size() > 0){
					firmware.setListCDefines(topFirmware.getListCDefines());
				}
				return firmware;
			}else{
				return botFirmware;
			}
		}else{
			return topFirmware;
		}
		
	}


	/**
	 * search the firmware from the "target" of type "type"
	 * @param target on which search the firmware
	 * @param type of the firmware to search ("StdPeriph" or "HAL")
	 * @return the firmware
	 */
	private static Firmware getElementFirmware(ITargetPart target, String type){
		if(target != null){
			for(Firmware firmware : target.getListFirmwares()){
				// Type is compared without case; the first matching firmware of the target is
				// used.
				if(firmware.getType().toLowerCase().equals(type.toLowerCase())){
					return firmware;
				}
			}
		}
		return null;
	}


	/**
	 * return the StdPeriph firmware of this target and all the parent's target
	 * @param target
	 * @return the merged StdPeriph firmware
	 */
	private static Firmware getStdPeriphFirmware(ITargetPart target){
		// Recurses up to the root, so settings merge from the root target down to this one.
		if(target != null){
			if(target.getParent() == null){
				return getElementFirmware(target, "StdPeriph");
			}else{
				return unionFirmware(getElementFirmware(target, "StdPeriph"), getStdPeriphFirmware(target.getParent()));
			}
		}
		return null;
	}


	/**
	 * @return the HAL firmware of the family and all the parent's target
	 */
	private static Firmware getHALFirmware(ITargetPart target){
		if(target != null){
			if(target.getParent() == null){
				return getElementFirmware(target, "HAL");
			}else{
				return unionFirmware(getElementFirmware(target, "HAL"), getHALFirmware(target.getParent()));
			}
		}
		return null;
	}


	/**
	 * provide the Firmware object of the ITarget defined in parameters
	 * @param target target for the firmware (can be board, package family)
	 * @param type type of the string ("stdPeriph" or "HAL")
	 * @return the merged firmware from the highest to the lowest ITargetPart
	 */
	public static Firmware getFirmware(ITargetPart target, String type){
		// Any type other than StdPeriph or HAL, in any case, gives null.
		if(type.toLowerCase().equals("stdperiph")){
			return getStdPeriphFirmware(target);

		}else{
			if(type.toLowerCase().equals("hal")){
				return getHALFirmware(target);

			}else{
				return null;
			}
		}
	}


	/**
	 * select the firmware from the url and download it in the location given
	 * @param target board to download the firmware
	 * @param type type of the library ("StdPeriph", "HAL")
	 * @return the file (or directory) of the firmware to get
	 */
	public static File getLocalFirmware(ITargetPart target, String type, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish){
		Firmware firmware = getFirmware(target, type);
		String firmwareLoc = MCUIdePlugin.getFirmwareDirectoryLocation();
		if(firmware != null){
			//download apply patch
			String firmwareArchivePath = null;
			try {
				firmwareArchivePath = STM32LibUtils.download(firmware.getUrl(), null, firmwareLoc, monitor, isDownloadOrExtractFinish);
				if(firmware.hasPatch()){
					// For a patch, the firmware URL is passed as the second URL.
					STM32LibUtils.download(firmware.getPatch(), firmware.getUrl(), firmwareLoc, monitor, isDownloadOrExtractFinish);
				}
				// This is the expected, already patched directory. Extraction and patching run
				// only when it is missing, so a finished earlier download is reused.
				File firmwareFile = STM32LibUtils.getDownloadedFirmwareExtractedDirectory(target, firmwareLoc, type);
				if(firmwareFile != null && !firmwareFile.exists()){
					firmwareFile = STM32LibUtils.extractLibraryFromZip(firmwareArchivePath, firmwareLoc, monitor, isDownloadOrExtractFinish);
					if(firmwareFile != null && firmwareFile.exists()){
						firmwareFile = patchFirmwareDirectory(firmware, firmwareFile, firmwareLoc, firmwareArchivePath, monitor, isDownloadOrExtractFinish);
					}
				}
				return firmwareFile;
			} catch (IOException e) {
				MCUIdePlugin.errorDialog(MCUIdePlugin.getActiveWorkbenchShell(), "Cannot download board firmware", "Downloading firmware failure: firmware url invalid\n"+firmware.getUrl(), e);
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * select the firmware from the url and download it in the additional firmwares location
	 * @param target board to download the firmware
	 * @param type type of the library ("StdPeriph", "HAL")
	 * @return the file (or directory) of the firmware to get
	 */
	public static File getAdditionalFirmware(ITargetPart target, String type, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish){
		Firmware firmware = getFirmware(target, type);
		String firmwareLoc = MCUIdePlugin.getAdditionalFile().getAbsolutePath()+File.separatorChar+"firmwares";
		if(firmware != null){
			//download apply patch
			String firmwareArchivePath = null;
			try {
				firmwareArchivePath = STM32LibUtils.download(firmware.getUrl(), null, firmwareLoc, monitor, isDownloadOrExtractFinish);
				if(firmware.hasPatch()){
					STM32LibUtils.download(firmware.getPatch(), firmware.getUrl(), firmwareLoc, monitor, isDownloadOrExtractFinish);
				}
				File firmwareFile = STM32LibUtils.getDownloadedFirmwareExtractedDirectory(target, firmwareLoc, type);
				if(firmwareFile != null && !firmwareFile.exists()){
					firmwareFile = STM32LibUtils.extractLibraryFromZip(firmwareArchivePath, firmwareLoc, monitor, isDownloadOrExtractFinish);
					// patchFirmwareDirectory returns its input unchanged when it is null or
					// missing.
					firmwareFile = patchFirmwareDirectory(firmware, firmwareFile, firmwareLoc, firmwareArchivePath, monitor, isDownloadOrExtractFinish);
				}
				return firmwareFile;
			} catch (IOException e) {
				MCUIdePlugin.errorDialog(MCUIdePlugin.getActiveWorkbenchShell(), "Cannot download board firmware", "Downloading firmware failure: firmware url invalid\n"+firmware.getUrl(), e);
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}


	/**
	 * @param target target on which get the firmware
	 * @param firmwaresLocation
	 * @param type
	 * @return the archive downloaded and extracted in the location given
	 */
	public static File getDownloadedFirmwareExtractedDirectory(ITargetPart target, String firmwaresLocation, String type){
		Firmware firmware = getFirmware(target, type);
		if(firmware != null){
			// The archive is expected under the file name taken from the firmware URL.
			String path = firmwaresLocation+File.separatorChar+getFilenameFromPath(firmware.getUrl());
			// Only the archive's root entry is read, so nothing is extracted and no progress is
			// reported.
			File firmwareFile = getLibraryFolderFromZip(path, firmwaresLocation, new NullProgressMonitor());
			return getPatchedDirectory(firmware, firmwareFile);
		}
		return null;
	}


	/**
	 * @param target target on which get the firmware
	 * @param type
	 * @return the archive downloaded and extracted in the default firmware location
	 */
	public static File getDownloadedFirmwareExtractedDirectory(ITargetPart target, String type){
		Firmware firmware = getFirmware(target, type);
		String firmwaresLocation = MCUIdePlugin.getFirmwareDirectoryLocation();
		if(firmware != null){
			String path = firmwaresLocation+File.separatorChar+getFilenameFromPath(firmware.getUrl());
			File firmwareFile = getLibraryFolderFromZip(path, firmwaresLocation, new NullProgressMonitor());
			return getPatchedDirectory(firmware, firmwareFile);
		}
		return null;
	}


	/**
	 * get the target's firmware downloaded in roaming
	 * @param target the firmware concern
	 * @param type type of the firmware (HAL or StdPeriph)
	 * @return the name of the directory in which the firmware is unzip, returns null if the firmware is not download
	 */
	public static String checkFirmwareInRoaming(ITargetPart target, String type){
		Firmware firmware = getFirmware(target, type);
		if(firmware != null){
			String firmwareName = STM32LibUtils.getFilenameFromPath(firmware.getUrl());
			File firmwareFile = new File(MCUIdePlugin.getFirmwareDirectoryLocation(), firmwareName);
			if(!firmwareFile.exists()){
				return null;
			}else{

				ZipInputStream zis = null;
				ZipEntry ze = null;
				String dirName = null;
				String fileName = MCUIdePlugin.getFirmwareDirectoryLocation()+File.separator+firmwareName;
				File dir = null;
				try {
					zis = new ZipInputStream(new FileInputStream(fileName));
					// The first entry's name is taken as the folder the archive extracts to.
					if((ze = zis.getNextEntry()) != null){
						dirName = ze.getName();
					}else{
						// not a zip archive: the firmware is not there
						return null;
					}

					dir = new File(MCUIdePlugin.getFirmwareDirectoryLocation(), dirName);
					// With a patch, a missing unpatched folder is accepted, because only the
					// patched folder is checked below.
					if((dir.exists() && dir.isDirectory())
							|| firmware.hasPatch()){
						//do nothing
					}else{
						return null;
					}
				} catch (ZipException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally{
					try {
						if(zis != null){
							// The entry is closed before the stream so both are released even
							// after an early return.
							zis.closeEntry();
							zis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				if(firmware.hasPatch()){
					//get normal expected patched name with patch zip rename and get file version patch
					File patchedFirmwareDirectory = getPatchedDirectory(firmware, dir);
					if(patchedFirmwareDirectory.exists()){
						return patchedFirmwareDirectory.getName();
					}else{
						return null;
					}
				}else{
					return dirName;
				}
			}
		}
		return null;
	}

	/**
	 * get the target's firmware downloaded in the additional firmwares location
	 * @param target the firmware concern
	 * @param type type of the firmware (HAL or StdPeriph)
	 * @return the name of the directory in which the firmware is unzip, returns null if the firmware is not download
	 */
	public static String checkFirmwareAdditional(ITargetPart target, String type){
		Firmware firmware = getFirmware(target, type);
		if(firmware != null){
			String firmwareName = STM32LibUtils.getFilenameFromPath(firmware.getUrl());
			File firmwareFile = new File(MCUIdePlugin.getAdditionalFile().getAbsolutePath()+File.separatorChar+"firmwares", firmwareName);
			if(!firmwareFile.exists()){
				return null;
			}else{

				ZipInputStream zis = null;
				ZipEntry ze = null;
				String dirName = null;
				String fileName = MCUIdePlugin.getAdditionalFile()+File.separator+"firmwares"+File.separator+firmwareName;
				File dir = null;
				try {
					zis = new ZipInputStream(new FileInputStream(fileName));
					if((ze = zis.getNextEntry()) != null){
						dirName = ze.getName();
					}else{
						// not a zip archive: the firmware is not there
						return null;
					}

					dir = new File(MCUIdePlugin.getAdditionalFile().getAbsolutePath()+File.separatorChar+"firmwares", dirName);
					// Unlike the roaming check, the unpatched folder must exist here even when a
					// patch is defined.
					if((dir.exists() && dir.isDirectory())){
						//do nothing
					}else{
						return null;
					}
				} catch (ZipException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally{
					try {
						if(zis != null){
							zis.closeEntry();
							zis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				if(firmware.hasPatch()){
					//get normal expected patched name with patch zip rename and get file version patch
					File patchedFirmwareDirectory = getPatchedDirectory(firmware, dir);
					if(patchedFirmwareDirectory.exists()){
						return patchedFirmwareDirectory.getName();
					}else{
						return null;
					}
				}else{
					return dirName;
				}
			}
		}
		return null;
	}



	/**
	 * use the firmware patch to patch the firmware downloading patch if necessary
	 * and extract patch zip to patch firmware directory
	 * @param firmware the firmware we want patched
	 * @param firmwareDirectory name of the firmware directory
	 * @param downloadDirectoryPath directory where we want the patch downloaded
	 * @param firmwareZipPath path of the firmware zip file
	 * @return the patched directory 
	 * @throws MalformedURLException 
	 */
	private static File patchFirmwareDirectory(Firmware firmware, File firmwareDirectory, String downloadDirectoryPath, String firmwareZipPath, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish) throws MalformedURLException{
		if(firmwareDirectory != null && firmwareDirectory.exists() && firmware.hasPatch()){
			String pathPatch = STM32LibUtils.download(firmware.getPatch(), firmware.getUrl(), downloadDirectoryPath, monitor, isDownloadOrExtractFinish);
			File patchedFirmwareDirectory = getPatchedDirectory(firmware, firmwareDirectory);

			if(pathPatch != null && !patchedFirmwareDirectory.exists()){
				// The archive is extracted again into a scratch folder so the patch lands on a
				// fresh copy. The patched result is then renamed to the patched directory name,
				// leaving the unpatched directory as it is.
				File tmpDir = new File(firmwareDirectory.getParentFile(), "tmp_patch");
				tmpDir.mkdirs();
				extractLibraryFromZip(firmwareZipPath, tmpDir.getAbsolutePath(), monitor, isDownloadOrExtractFinish);
				// A non-null flag carries the extraction result; only "true", in any case, lets
				// patching go on.
				if(isDownloadOrExtractFinish != null){
					// The patch is extracted over the scratch copy only if that copy was extracted
					// in full.
					boolean isOkToContinue = isDownloadOrExtractFinish.toString().equalsIgnoreCase("true");
					if(isOkToContinue){
						String extractFolderName = ZipUtils.extractPatch(pathPatch, tmpDir.getAbsolutePath(), true, monitor, isDownloadOrExtractFinish);
						if(extractFolderName != null){
							FileUtils.rename(new File(tmpDir, extractFolderName), patchedFirmwareDirectory);
						}else{
							try {
								FileUtils.delete(firmwareDirectory);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							FileUtils.delete(tmpDir);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else{
					String extractFolderName = ZipUtils.extractPatch(pathPatch, tmpDir.getAbsolutePath(), true, monitor, isDownloadOrExtractFinish);
					if(extractFolderName != null){
						FileUtils.rename(new File(tmpDir, extractFolderName), patchedFirmwareDirectory);
					}
					try {
						FileUtils.delete(tmpDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// Returned even when patching did not produce it, so callers should check that it
			// exists.
			return patchedFirmwareDirectory;
		}else{
			return firmwareDirectory;
		}
	}


	/**
	 * apply the firmware patch version on the parameter file/directory name
	 * @param firmware the firmware corresponding to the file
	 * @param file the file corresponding to the firmware
	 * @return the file/directory with the patch correction
	 */
	private static File getPatchedDirectory(Firmware firmware, File file){
		String version = firmware.getPatchVersion();
		if(version != null && file != null){
			// Copies the patch version's digits, left to right, over the digits of the directory's
			// version, keeping its other characters. If getDirVersion gives "3.5.0" and the patch
			// version is "3.5.1", "..._V3.5.0" becomes "..._V3.5.1". The patch version must hold
			// at most ten digits.
			char[] newVerTable = new char[10];
			String oldVer = FileUtils.getDirVersion(file);
			StringBuilder newVer = new StringBuilder(FileUtils.getDirVersion(file));
			Matcher matcher = Pattern.compile("([0-9])").matcher(version);
			int i = 0;
			while(matcher.find()){
				newVerTable[i] = (matcher.group(1)).charAt(0);
				i++;
			}
			i = 0;
			matcher = Pattern.compile("([0-9])").matcher(newVer);
			while(matcher.find()){
				newVer.setCharAt(matcher.start(), newVerTable[i]);
				i++;
			}
			// Every occurrence of the old version in the name is replaced, and the result sits
			// beside the given file; it need not exist on disk.
			return new File(file.getParentFile(), file.getName().replace(oldVer, newVer));
		}
		return file;
	}

	private static String download(String url, String otherUrl, String desDir, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish) throws MalformedURLException{
		DownloadFile fileToDownload = new DownloadFile(url, otherUrl, MCUIdeResources.getInstance().getListServers());
		return fileToDownload.download(desDir, monitor, isDownloadOrExtractFinish);
	}

	
	private static String getFilenameFromPath(String input) {
		try {
			// Null or empty input gives null. Text that does not parse as a URL is treated as a
			// plain path.
			if (input == null || input.isEmpty())
				return null;

			URL url = new URL(input);
			return FileUtils.getFileName(url);

		} catch (MalformedURLException e) {
			// not a URL: treat the input as a plain path
		}
		return FileUtils.getFileName(input);
	}
}
