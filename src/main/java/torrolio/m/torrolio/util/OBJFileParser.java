/*
 * Parses an OBJ mesh and its materials into one Model per object, off the UI thread, and posts
 * progress to the UI thread. run reads the lines once. v, vt and vn lines add to global lists that
 * all objects share. An mtllib line fills the material map, and each o or g line closes the
 * current object through addModel before starting the next. Each f line is split into triangles,
 * and addCorner turns their corners into flat per-corner arrays, while localIndex builds each
 * object's index lists into its own distinct positions and normals. getModels is filled while run
 * goes, so it is complete only once the thread has finished.
 */
package torrolio.m.torrolio.util;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import torrolio.m.torrolio.Material;
import torrolio.m.torrolio.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Runs on its own thread: reads a Wavefront OBJ from "Dream2/models/" and the .mtl it names from
 * the same folder, and builds one Model per object ("o" or "g" line). Faces use 1-based global
 * indices "v/vt/vn" (or "v//vn", "v"); polygons are split into triangles as a fan. While it reads,
 * the progress bar goes up to its max and the text view shows the percentage.
 */
public class OBJFileParser extends Thread {

	private AssetManager assetManager;
	private String fileName;
	private ProgressBar progressBar;
	private TextView textView;
	private ArrayList<Model> models = new ArrayList<Model>();
	/**
	 * Keyed by newmtl name; a usemtl whose name is not in the map (for example one read before its
	 * mtllib line) sets the material to null.
	 */
	private HashMap<String, Material> materials = new HashMap<String, Material>();

	/**
	 * These lists are shared by all objects and never reset, since OBJ face indices count across
	 * the whole file; list index = OBJ index - 1.
	 */
	private ArrayList<float[]> positions = new ArrayList<float[]>();
	private ArrayList<float[]> textureCoords = new ArrayList<float[]>();
	private ArrayList<float[]> normals = new ArrayList<float[]>();

	// the object being read
	private String name;
	private Material material;
	/**
	 * Three floats per triangle corner, with no sharing, so a quad's two shared corners appear
	 * twice.
	 */
	private ArrayList<Float> vertices = new ArrayList<Float>();
	private ArrayList<Float> textures = new ArrayList<Float>();
	private ArrayList<Float> norms = new ArrayList<Float>();
	/**
	 * Distinct positions this object uses, in order of first use; vertexIndices holds one index
	 * into it per corner.
	 */
	private ArrayList<float[]> rawVertices = new ArrayList<float[]>();
	private ArrayList<float[]> rawNormals = new ArrayList<float[]>();
	private ArrayList<Integer> vertexIndices = new ArrayList<Integer>();
	private ArrayList<Integer> normalsIndices = new ArrayList<Integer>();
	/**
	 * Maps a global position index to its index in rawVertices; normalMap does the same for
	 * normals.
	 */
	private HashMap<Integer, Integer> vertexMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> normalMap = new HashMap<Integer, Integer>();

	public OBJFileParser(AssetManager assetManager, String fileName, ProgressBar progressBar, TextView textView) {
		this.assetManager = assetManager;
		this.fileName = fileName;
		this.progressBar = progressBar;
		this.textView = textView;
	}

	@Override
	public void run() {
		ArrayList<String> lines;
		try {
			lines = readLines(fileName);
		} catch (IOException e) {
			System.out.println("obj file error: " + fileName + " " + e.getMessage());
			return;
		}
		int percent = 0;
		for (int l = 0; l < lines.size(); l++) {
			// An empty line gives parts[0] equal to "", which matches no keyword and is skipped.
			String[] parts = lines.get(l).trim().split("\\s+");
			if (parts[0].equals("mtllib")) {
				// Drops the six-letter keyword and the one character after it; the rest of the
				// line is the file name.
				readMaterials(lines.get(l).trim().substring(7));
			} else if (parts[0].equals("o") || parts[0].equals("g")) {
				// The previous object is closed before name is replaced, because addModel uses
				// name. addModel also resets material, so a usemtl line applies only if it comes
				// after its o or g line.
				addModel();
				name = parts.length > 1 ? parts[1] : "";
			} else if (parts[0].equals("usemtl")) {
				material = materials.get(parts[1]);
			} else if (parts[0].equals("v")) {
				positions.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
			} else if (parts[0].equals("vt")) {
				// OBJ's v runs bottom-up, the bitmap's rows top-down
				textureCoords.add(new float[]{Float.parseFloat(parts[1]), 1 - Float.parseFloat(parts[2])});
			} else if (parts[0].equals("vn")) {
				normals.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
			} else if (parts[0].equals("f")) {
				// Fan split: "f 1 2 3 4" gives triangles (1,2,3) and (1,3,4); a triangle runs the
				// loop once, with i = 2.
				for (int i = 2; i < parts.length - 1; i++) {
					addCorner(parts[1]);
					addCorner(parts[i]);
					addCorner(parts[i + 1]);
				}
			}
			// Integer percent, posted only when it changes: with 250 lines, the third line gives
			// 3*100/250 = 1.
			if ((l + 1) * 100 / lines.size() != percent) {
				percent = (l + 1) * 100 / lines.size();
				showProgress(percent);
			}
		}
		// Flushes the last object, which has no o or g line after it.
		addModel();
	}

	public ArrayList<Model> getModels() {
		return models;
	}

	/**
	 * The lines of an asset in "Dream2/models/".
	 */
	ArrayList<String> readLines(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("Dream2/models/" + file)));
		ArrayList<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		return lines;
	}

	private void showProgress(final int percent) {
		// Views may be changed only on the main thread, so the update is posted to the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Scales the percentage to the bar's max: with a max of 200, 50% sets the progress
				// to 100.
				progressBar.setProgress(percent * progressBar.getMax() / 100);
				textView.setText(percent + "%");
			}
		});
	}

	/**
	 * Colours get a fourth component, the material's d (opacity), as the renderer reads four.
	 * The texture name is map_Kd's file name without its folder.
	 */
	private void readMaterials(String mtlFile) {
		ArrayList<String> lines;
		try {
			lines = readLines(mtlFile);
		} catch (IOException e) {
			System.out.println("mtl file error: " + mtlFile + " " + e.getMessage());
			return;
		}
		// This closing "newmtl" makes the loop store the last material as well.
		lines.add("newmtl");
		List<String> colourKeys = Arrays.asList("Ka", "Kd", "Ks", "Ke");
		List<String> valueKeys = Arrays.asList("Ni", "Ns", "illum", "d");
		String matName = null;
		float[][] colours = null;
		float[] values = null;
		String textureName = null;
		for (int l = 0; l < lines.size(); l++) {
			String line = lines.get(l).trim();
			String[] parts = line.split("\\s+");
			if (parts[0].equals("newmtl")) {
				if (matName != null) {
					for (int c = 0; c < 4; c++) {
						// Every colour, Ka included, takes d as its alpha.
						colours[c][3] = values[3];
					}
					materials.put(matName, new Material(matName, colours[0], colours[1], colours[2], colours[3],
							values[0], values[1], values[2], values[3], textureName));
				}
				matName = parts.length > 1 ? parts[1] : null;
				// These defaults are used for any key a material leaves out: Ka, Ks and Ke are
				// black, Kd is 0.8 grey; Ni = 1, Ns = 0, illum = 2, d = 1.
				colours = new float[][]{{0, 0, 0, 1}, {0.8f, 0.8f, 0.8f, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}};
				values = new float[]{1, 0, 2, 1};
				textureName = null;
			} else if (colourKeys.indexOf(parts[0]) >= 0) {
				for (int i = 0; i < 3; i++) {
					// The key's position in colourKeys picks the row, and parts 1 to 3 fill its r,
					// g and b.
					colours[colourKeys.indexOf(parts[0])][i] = Float.parseFloat(parts[i + 1]);
				}
			} else if (valueKeys.indexOf(parts[0]) >= 0) {
				values[valueKeys.indexOf(parts[0])] = Float.parseFloat(parts[1]);
			} else if (parts[0].equals("map_Kd")) {
				String path = line.substring(7).trim();
				// "maps/wood.png" and "maps\wood.png" both give "wood.png"; with no separator, -1
				// + 1 = 0 keeps the whole path.
				textureName = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
			}
		}
	}

	/**
	 * Appends one triangle corner "v/vt/vn" to the object being read.
	 */
	private void addCorner(String corner) {
		// "5//2" splits into "5", "" and "2", so the empty texture index is skipped; a plain "5"
		// has no texture or normal.
		String[] indices = corner.split("/");
		int v = Integer.parseInt(indices[0]) - 1;
		float[] position = positions.get(v);
		vertices.add(position[0]);
		vertices.add(position[1]);
		vertices.add(position[2]);
		vertexIndices.add(localIndex(vertexMap, rawVertices, positions, v));
		if (indices.length > 1 && indices[1].length() > 0) {
			float[] uv = textureCoords.get(Integer.parseInt(indices[1]) - 1);
			textures.add(uv[0]);
			textures.add(uv[1]);
		}
		if (indices.length > 2) {
			int n = Integer.parseInt(indices[2]) - 1;
			float[] normal = normals.get(n);
			norms.add(normal[0]);
			norms.add(normal[1]);
			norms.add(normal[2]);
			normalsIndices.add(localIndex(normalMap, rawNormals, normals, n));
		}
	}

	/**
	 * The object's own index of a global entry, adding the entry to the object's raw list the
	 * first time it is used.
	 */
	private int localIndex(HashMap<Integer, Integer> map, ArrayList<float[]> raw, ArrayList<float[]> all, int global) {
		// If the object's corners use global positions 7, 3 and 7, this gives local indices 0, 1
		// and 0.
		Integer local = map.get(global);
		if (local == null) {
			local = raw.size();
			map.put(global, local);
			raw.add(all.get(global));
		}
		return local;
	}

	/**
	 * Turns the object read so far into a Model with its bounds, then starts a new one. An object
	 * without faces gives no model.
	 */
	private void addModel() {
		if (vertices.size() > 0) {
			float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
			// The max starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive
			// float, not the most negative one.
			float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
			for (int i = 0; i < vertices.size(); i++) {
				min[i % 3] = Math.min(min[i % 3], vertices.get(i));
				max[i % 3] = Math.max(max[i % 3], vertices.get(i));
			}
			// The index count is the number of corners; texture and normal arrays are null when
			// the object has none.
			Model model = new Model(name, toArray(vertices), rawVertices.toArray(new float[0][]), toIntArray(vertexIndices),
					textures.size() > 0 ? toArray(textures) : null, norms.size() > 0 ? toArray(norms) : null,
					rawNormals.toArray(new float[0][]), toIntArray(normalsIndices), vertexIndices.size(), false, material);
			model.setMinXYZ(min[0], min[1], min[2]);
			model.setMaxXYZ(max[0], max[1], max[2]);
			// For bounds (0,0,0) to (2,4,4), the centre is (1,2,2) and the radius is
			// sqrt(4+16+16)/2 = 3.
			model.setVolumeCenter(new float[]{(min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2});
			// half the box's diagonal
			model.setRadius((float) Math.sqrt((max[0] - min[0]) * (max[0] - min[0]) + (max[1] - min[1]) * (max[1] - min[1])
					+ (max[2] - min[2]) * (max[2] - min[2])) / 2);
			models.add(model);
		}
		// The next object starts empty, while the global positions, texture coordinates, normals
		// and the material map carry over.
		vertices = new ArrayList<Float>();
		textures = new ArrayList<Float>();
		norms = new ArrayList<Float>();
		rawVertices = new ArrayList<float[]>();
		rawNormals = new ArrayList<float[]>();
		vertexIndices = new ArrayList<Integer>();
		normalsIndices = new ArrayList<Integer>();
		vertexMap = new HashMap<Integer, Integer>();
		normalMap = new HashMap<Integer, Integer>();
		material = null;
	}

	/**
	 * Copies a boxed list into a primitive array, one element at a time.
	 */
	private float[] toArray(ArrayList<Float> list) {
		float[] array = new float[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	private int[] toIntArray(ArrayList<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
