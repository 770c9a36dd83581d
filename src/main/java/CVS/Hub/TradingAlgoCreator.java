/*
 * Background worker that asks the hub server to create a trading algorithm, unpacks the returned
 * ZIP archive into a target directory and opens that directory in the desktop file browser. It
 * runs as a WaitingThread that shows a preparing message while doWork performs these steps in
 * order. Each failure first shows a localized message through the owner's openWorkspace and then
 * throws. The catch in doWork reports the thrown error instead of letting it escape the thread.
 */
package CVS.Hub;

import CVS.i18n.Messages;
import CVS.quotes.IntListener;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.Hub.settings.HubHttpClient;

import java.awt.Desktop;
import java.awt.GraphicsConfiguration;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class TradingAlgoCreator extends WaitingThread implements IntListener {
	
	private HubHttpClient algoClient; 
	private String algoName;
	private String description;
	private String version;
	private String bridgeVersion;
	private Path targetPath;
	final TradingAlgoHub owner;
	
	public TradingAlgoCreator(TradingAlgoHub aOwner, GraphicsConfiguration gc,
			String aName, String aDescription, String aVersion, String aBridgeVersion, Path aTargetPath) {
		super(gc, Messages.getMessage("TradingAlgo","id_preparing_a_new_trading_algorithm") + "...");
		
		this.owner = Objects.requireNonNull(aOwner);
		algoName = aName;
		description = aDescription;
		version = aVersion;
		bridgeVersion = aBridgeVersion;
		targetPath = aTargetPath;
		algoClient = new HubHttpClient();
	}

	@Override
	protected void doWork() {
		try {
			// Null means the HTTP client already reported a request failure; the user is told the
			// server may be unavailable, and the throw skips extraction.
			byte[] zipArchive = algoClient.createTradingAlgorithm(algoName, description, version, bridgeVersion);
			if (Objects.isNull(zipArchive)) {
				owner.openWorkspace(Messages.getMessage("TradingAlgo", "id_could_not_create_trading_algorithm_server_unavailable"));
				throw new RuntimeException("Could not create trading algorithm. Server may be unavailable");
			}
			String folderName = toFolderName(algoName);
			extractArchive(targetPath, folderName, zipArchive);
			// The target directory itself is opened, not the extracted algorithm folder inside it.
			openFolder(targetPath);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Hub - creation trading algo");
		}
	}

	/**
	 * Required by IntListener; tick values are ignored.
	 */
	@Override
	public void onTick(int aValue) {
		// Nothing
	}
	
	private String toFolderName(String aTradingAlgoName) {
		// Lowercases the name and replaces each character outside a-z and 0-9 with a dash; for
		// example, "My Algo 2!" becomes "my-algo-2-".
		return aTradingAlgoName.toLowerCase().replaceAll("[^a-z0-9]", "-");
	}
	
	private void extractArchive(Path aDestinationDirectory, String aFolderName, byte[] aZipArchive) throws IOException {
	    if (!Files.isDirectory(aDestinationDirectory)) {
			HashMap<String, String> param = new HashMap<>();
			param.put("path", aDestinationDirectory.toString());
			String msg = Messages.getMessage("TradingAlgo","id_target_path_is_not_a_directory", param);
	        owner.openWorkspace(msg);
	        throw new IllegalArgumentException("Target path is not a directory: " + aDestinationDirectory);
	    }

	    try (InputStream fis = new ByteArrayInputStream(aZipArchive); ZipInputStream zipInputStream = new ZipInputStream(fis)) {
	        ZipEntry entry;

	        while ((entry = zipInputStream.getNextEntry()) != null) {
	            // Normalizing collapses segments such as ../ in the entry name, so the containment
	            // check below compares the real target location with the destination.
	            Path entryPath = aDestinationDirectory.resolve(entry.getName()).normalize();

	            // Check for path traversal attacks
	            if (!entryPath.startsWith(aDestinationDirectory)) {
					String msg = Messages.getMessage("TradingAlgo","id_error_saving_trading_algorithm_archive");
			        owner.openWorkspace(msg);
	                throw new IOException("Error saving trading algorithm archive");
	            }

	            if (entry.isDirectory()) {
	                // Create directory if it doesn't exist
	                Files.createDirectories(entryPath);
	            } else {
	                // Create parent directories if they don't exist
	                Files.createDirectories(entryPath.getParent());

	                // Write file content
	                try (OutputStream fos = Files.newOutputStream(entryPath)) {
	                    byte[] buffer = new byte[4096];
	                    int bytesRead;
	                    // ZipInputStream.read returns -1 at the end of the current entry, which
	                    // ends this loop before the next entry is fetched.
	                    while ((bytesRead = zipInputStream.read(buffer)) > 0) {
	                        fos.write(buffer, 0, bytesRead);
	                    }
	                }
	            }
	            zipInputStream.closeEntry();
	        }
	    }
	    
	    // Rename folder to actual algorithm name if needed.
	    Path jarFile = aDestinationDirectory.resolve(aFolderName + ".jar");
	    // When the archive unpacked a directory named after the folder plus ".jar", it is moved to
	    // the plain folder name; for example, my-algo.jar/ becomes my-algo/.
	    Path folderPath = aDestinationDirectory.resolve(aFolderName);
	    if (Files.exists(jarFile) && Files.isDirectory(jarFile)) {
	    	Files.move(jarFile, folderPath, StandardCopyOption.REPLACE_EXISTING);
	    }
	}
	
	private void openFolder(Path aTradingAlgoFolder) throws IOException {
		Desktop desktop = Desktop.getDesktop();
		// Without desktop OPEN support, the user gets a localized message and an
		// UnsupportedOperationException, which doWork reports.
		if (desktop.isSupported(Desktop.Action.OPEN))
			desktop.open(aTradingAlgoFolder.toFile());
		else {
	      	HashMap<String, String> param = new HashMap<>();
	      	param.put("path", aTradingAlgoFolder.toString());
	      	String message = Messages.getMessage("TradingAlgo", "id_could_not_open_folder", param);
	      	owner.openWorkspace(message);
	      	throw new UnsupportedOperationException("Could not open folder: " + aTradingAlgoFolder.toString());
		}
	}

}
