/*
 * Reads a COLLADA XML asset with an XmlPullParser into private holder objects, then turns those
 * into Material, Model and AnimatedModel instances and one keyframed animation, and can give every
 * animated model a path of points read from "v " lines. Parsing is recursive descent: each read
 * method requires its own start tag, consumes children until its matching end tag, and hands any
 * child it does not handle to skip. The generate steps share state through the fields and depend
 * on each other's output by name. Models look up materials, animated models wrap existing models,
 * and the finished animation is handed to the animated models, so their order in run() matters.
 */
package torrolio.m.torrolio.animation;

import android.content.res.AssetManager;
import android.renderscript.Float3;
import android.renderscript.Matrix4f;
import android.util.Xml;

import torrolio.m.torrolio.Material;
import torrolio.m.torrolio.Model;
import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;
import torrolio.m.torrolio.animation.animatedModel.Joint;
import torrolio.m.torrolio.animation.animation.JointTransform;
import torrolio.m.torrolio.animation.animation.KeyFrame;
import torrolio.m.torrolio.animation.animation.Quaternion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs on its own thread: parses a COLLADA file into materials, models, skinned models and one
 * animation, then optionally reads a path from an OBJ-style file. getModels returns null until
 * run() has reached the matching generate step, and getAnimatedModels an empty list, so read them
 * only after the thread has finished.
 */
public class AnimationLoader extends Thread{

    /**
     * Static, so it is shared by every loader; each run() reloads it in place with loadRotate
     * about the X axis.
     */
    private static final Matrix4f CORRECTION = new Matrix4f();
    /**
     * A null namespace is what XmlPullParser expects when namespace processing is off, as parse
     * sets it; require then skips the namespace check and getAttributeValue matches attributes by
     * their plain name.
     */
    private static final String nameSpace = null;

    /**
     * Opened in the constructor and closed by parse in its finally block.
     */
    private InputStream inputStream = null;
    /**
     * Stays null unless a path file was given and opened; run() closes it with try-with-resources.
     */
    private BufferedReader bufferedReader = null;
    /**
     * Each of these four lists is set by readCollada from the matching library element and stays
     * null if the file has none; generateJointsAndAnimatedModels and generateAnimations test for
     * that null before use.
     */
    private ArrayList<Geometry>geometries = null;
    private ArrayList<Effect>effects = null;
    private ArrayList<Controller>controllers = null;
    private ArrayList<Animation>animations = null;
    /**
     * Root of the joint tree read under the node whose id is "Armature"; populateJointChilds walks
     * it to link Joint objects.
     */
    private JointHierarchy jointHierarchy = null;
    /**
     * Written with its full package name because the private inner class Animation below has the
     * same simple name.
     */
    private torrolio.m.torrolio.animation.animation.Animation animation;
    /**
     * Rebuilt by each generateModels call, one Model per parsed geometry in file order.
     */
    private ArrayList<Model>models;
    /**
     * Starts as an empty list so getAnimatedModels does not return null;
     * generateJointsAndAnimatedModels swaps in a fresh list only when controllers were parsed.
     */
    private ArrayList<AnimatedModel>animatedModels = new ArrayList<AnimatedModel>();
    /**
     * Filled by generateMaterials and searched by name in getMaterial.
     */
    private ArrayList<Material>materials;

    /**
     * Both assets are opened under "Dream2/animations/". If opening fails, the stack trace is
     * printed and the stream stays null. A null pathFile means no path file is read and no model is
     * set moving.
     */
    public AnimationLoader(AssetManager assetManager, String colladaFile, String pathFile){

        // The assets are opened on the calling thread here, while all reading happens later in
        // run() on this thread.
        try {
            inputStream = assetManager.open("Dream2/animations/"+colladaFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(pathFile != null){
            try {
                // InputStreamReader is built without a charset, so the platform default decodes
                // the path file.
                bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("Dream2/animations/"+pathFile)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        System.out.println("\n*************Collada Parser Started******************\n");
        // A model asset that cannot be opened or parsed gives no models and no characters.
        try {
            // Only parse throws these checked exceptions, so a failure there skips all four
            // generate steps, while the path file below is still read.
            parse(inputStream);
            CORRECTION.loadRotate((float)Math.toRadians(-90),1,0,0);
            // generateMaterials must come before generateModels, which looks up each mesh's
            // material by name, and generateModels before generateJointsAndAnimatedModels, which
            // wraps the models it finds by name.
            generateMaterials();
            generateModels();
            generateJointsAndAnimatedModels();
            // Runs last because it passes the finished animation to every animated model already
            // built.
            generateAnimations();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("\n*************Collada Parser Finnished****************\n");

        // Skipped when the constructor got no path file or could not open it.
        if(bufferedReader != null){
            System.out.println("\n*************OBJ Parser Started******************\n");

            ArrayList<float[]> positions = new ArrayList<float[]>();
            String line;

            // The resource and the field are the same reader object, so reading through the field
            // still closes it when the block ends, normally or by IOException.
            try (BufferedReader reader = bufferedReader) {
                while((line = bufferedReader.readLine()) != null){
                    // contains matches "v " anywhere in the line, not only at its start; lines
                    // such as "vn 0 1 0" or "vt 0.5 0.5" do not hold that pair of characters and
                    // are passed over.
                    if(line.contains("v ")){
                        float[]position = new float[3];
                        // Drops the first two characters and splits on single spaces, so a line
                        // must be "v" followed by exactly three numbers, each after one space: "v
                        // 1.5 0 -2" gives {1.5, 0, -2}.
                        String[]splits = line.substring(2).split(" ");
                        for (int i = 0; i < splits.length; i++) {
                            position[i] = Float.parseFloat(splits[i]);
                        }
                        positions.add(position);
                    }
                }
                // Every animated model gets the same list object and is placed at its first point,
                // so at least one "v " line is needed whenever an animated model exists.
                for (int i = 0; i < animatedModels.size(); i++) {
                    animatedModels.get(i).setPath(positions);
                    animatedModels.get(i).getModel().setPosition(positions.get(0));
                    animatedModels.get(i).setMoving(true);
                }
            } catch (IOException e) {
            }
            System.out.println("\n*************OBJ Parser Finnished******************\n");
        }
    }

    /**
     * Builds one Material per parsed effect, in effect order, named after the effect id up to its
     * first "-": "Skin-effect" becomes "Skin". Each id must contain a "-", and effects must be
     * set, so the file needs a library_effects element.
     */
    private void generateMaterials() {
        materials = new ArrayList<Material>();

        for (int i = 0; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            String effectID = effect.getEffectID();
            String matName = effectID.substring(0,effectID.indexOf("-"));

            Phong phong = effect.getPhong();
            float[]transparent = phong.getTransparent();
            // With no transparent color the alpha comes from this opaque fallback, so it is 1.
            if(transparent == null){
                transparent = new float[]{1,1,1,1};
            }

            float[] ambient = phong.getAmbient();
            // The alpha is written into slot 3 of the parsed arrays in place, so ambient, specular
            // and emission must each be present with four values.
            ambient[3] = transparent[3];
            Diffuse diffuse = phong.getDiffuse();
            float[]diffuseArray = diffuse.getDiffuse();
            String texture = diffuse.getTexture();
            // A diffuse with no color came from a texture child. The diffuse then becomes light
            // gray carrying the alpha, and the texture reference is cut at "_png" and given a
            // ".png" ending: "wood_png" and "wood_png-sampler" both become "wood.png". The
            // reference must contain "_png". When the diffuse has a color, texture stays null.
            if(diffuseArray == null) {
                diffuseArray = new float[]{0.8f, 0.8f, 0.8f, transparent[3]};
                texture = texture.substring(0,texture.indexOf("_png"))+".png";
            }
            float[]specular = phong.getSpecular();
            specular[3] = transparent[3];
            float[]emission = phong.getEmission();
            emission[3] = transparent[3];
            float shininess = phong.getShininess();

            materials.add(new Material(matName,ambient,diffuseArray,specular,emission,0,shininess,0,transparent[3]
                    ,texture));
        }
    }
    /**
     * Linear scan returning the first material whose name is equal, or null when none matches or
     * generateMaterials has not run; the caller then passes null to Model.
     */
    private Material getMaterial(String matName){
        if(materials != null) {
            if(materials.size()>0) {
                for (int i = 0; i < materials.size(); i++) {
                    Material material = materials.get(i);
                    if (material.getMatName().equals(matName)) {
                        return material;
                    }
                }
            }
        }
        return null;
    }
    /**
     * For each geometry, sorts its sources into positions, normals and texture coordinates by
     * substrings of the source id, then unrolls the indexed triangle list into flat per-corner
     * arrays, so corner k uses entries 3k to 3k+2 of positions and normals and 2k to 2k+1 of UVs.
     * The corner count, vIndices.size(), is passed to Model.
     */
    private void generateModels() {
        models = new ArrayList<>();
        for (int i = 0; i < geometries.size(); i++) {
            ArrayList<float []>positions = new ArrayList<float[]>();
            ArrayList<float []>normals = new ArrayList<float[]>();
            ArrayList<float []>uvs = new ArrayList<float[]>();
            ArrayList<Integer>vIndices = new ArrayList<>();
            ArrayList<Integer>nIndices = new ArrayList<>();
            ArrayList<Integer>tIndices = new ArrayList<>();

            Geometry geometry = geometries.get(i);
            String geometryName = geometry.getGeometryName();
            Mesh mesh = geometry.getMesh();
            ArrayList<Source>sources = mesh.getSources();

            for (int j = 0; j < sources.size(); j++) {
                Source source = sources.get(j);
                String sourceID = source.getSourceID();
                float floats[] = source.getFloats();
                int stride = source.getStride();
                // Ids are tested in this order by substring, so an id containing both "positions"
                // and "map" counts as positions. Each vector array has stride length, but only its
                // first three slots (two for UVs) are filled, so the stride must be at least that.
                if(sourceID.contains("positions")){
                    for(int s = 0; s< floats.length; s+=stride){
                        float v[] = new float[stride];
                        v[0] = floats[s];
                        v[1] = floats[s+1];
                        v[2] = floats[s+2];
                        positions.add(v);
                    }
                }
                else if(sourceID.contains("normals")){
                    for(int s = 0; s< floats.length; s+=stride){
                        float n[] = new float[stride];
                        n[0] = floats[s];
                        n[1] = floats[s+1];
                        n[2] = floats[s+2];
                        normals.add(n);
                    }
                }else if(sourceID.contains("map")){
                    for(int s = 0; s< floats.length; s+=stride){
                        float c[] = new float[stride];
                        c[0] = floats[s];
                        // The second coordinate is negated, so 0.25 becomes -0.25, mirroring the
                        // texture's vertical axis.
                        c[1] = -floats[s+1];
                        uvs.add(c);
                    }
                }
            }

            Triangles triangles = mesh.getTriangles();
            // Cut at the first "-" to match the names made in generateMaterials: "Skin-material"
            // gives "Skin".
            String matName = triangles.getMaterial();
            matName = matName.substring(0,matName.indexOf("-"));
            // p interleaves one index per input for each corner. With 3 inputs, p = 0 0 0 1 0 1 2
            // 0 2 gives vIndices 0,1,2, nIndices 0,0,0 and tIndices 0,1,2. Offsets 0, 1 and 2 are
            // taken as position, normal and UV; any other input count steps through p but adds
            // nothing.
            int t[] = triangles.getP();
            int inputs = triangles.getInputs();
            for (int j = 0; j < t.length; j += inputs) {
                if(inputs == 2){
                    vIndices.add(t[j]);
                    nIndices.add(t[j+1]);
                }else if(inputs == 3){
                    vIndices.add(t[j]);
                    nIndices.add(t[j+1]);
                    tIndices.add(t[j+2]);
                }
            }

            float finalPositions[] = createIndexedArray(positions,vIndices,3);
            float finalNormals[] = createIndexedArray(normals,nIndices,3);
            float finalUvs[] = null;
            // UVs are expanded only when a "map" source was found; otherwise finalUvs stays null.
            if(uvs.size()>0){
                finalUvs = createIndexedArray(uvs,tIndices,2);
            }

            Material material = getMaterial(matName);
            models.add(new Model(geometryName,finalPositions,null,null,finalUvs,finalNormals,null,null,vIndices.size()
                    ,true,material));
        }
    }
    /**
     * Looks up each index in turn and appends that element's values. For arrayList
     * [[1,2,3],[4,5,6]] and indices [1,0,1] the result is [4,5,6,1,2,3,4,5,6]. The output length
     * comes from the element lengths, so each element is copied whole, including any slot the
     * caller left at zero.
     */
    private float[] createIndexedArray(ArrayList<float []> arrayList, ArrayList<Integer> indices,int size){
        ArrayList<Float>floats = new ArrayList<>();

        for (int j = 0; j < indices.size(); j++) {
            int index = indices.get(j);
            float e[] = arrayList.get(index);
            for (int k = 0; k < e.length; k++) {
                floats.add(e[k]);
            }
        }
        float array[] = new float[floats.size()];
        for (int j = 0; j < floats.size(); j++) {
            array[j] = floats.get(j);
        }
        floats.clear();
        return array;
    }
    /**
     * Same expansion as createIndexedArray for int elements; with the three-slot joint arrays from
     * generateJointsAndAnimatedModels, the joints of corner k land at 3k to 3k+2.
     */
    private int[] createIntIndexedArray(ArrayList<int []> arrayList, ArrayList<Integer> indices, int size){
        ArrayList<Integer>ints = new ArrayList<>();

        for (int j = 0; j < indices.size(); j++) {
            int index = indices.get(j);
            int e[] = arrayList.get(index);
            for (int k = 0; k < e.length; k++) {
                ints.add(e[k]);
            }
        }
        int array[] = new int[ints.size()];
        for (int j = 0; j < ints.size(); j++) {
            array[j] = ints.get(j);
        }
        ints.clear();
        return array;
    }
    public ArrayList<Model>getModels(){
        return models;
    }

    /**
     * Does nothing when the file has no <library_controllers>. In that case animatedModels stays
     * empty.
     */
    private void generateJointsAndAnimatedModels(){
        if(controllers != null) {
            animatedModels = new ArrayList<AnimatedModel>();
            for (int i = 0; i < controllers.size(); i++) {
                Controller controller = controllers.get(i);

                // Matched by substring against geometry names and model names further down.
                String controllerID = controller.getControllerID();
                Skin skin = controller.getSkin();
                ArrayList<Source> sources = skin.getSources();
                // One bind matrix per joint, in the order of the joint names.
                ArrayList<Matrix4f> poses = new ArrayList<Matrix4f>();

                int jointsNumber = 0;
                String jointsName[] = null;
                float weights[] = null;
                for (int j = 0; j < sources.size(); j++) {
                    Source source = sources.get(j);
                    String sourceID = source.getSourceID();
                    // The source whose id contains "joints" supplies the joint names, and their
                    // count becomes jointsNumber. Every skin needs one, since jointsName is used
                    // below without a null check.
                    if (sourceID.contains("joints")) {
                        jointsName = source.getNameArray();
                        jointsNumber = jointsName.length;
                    } else if (sourceID.contains("poses")) {
                        float []pos = source.getFloats();

                        // Each group of 16 floats becomes one matrix, handed to Matrix4f in file
                        // order without a transpose, unlike the keyframe matrices in
                        // generateAnimations. The stride must be 16.
                        for (int p = 0; p < pos.length; p += source.getStride()) {
                            float matArray[] = {
                                    pos[p], pos[p + 1], pos[p + 2], pos[p + 3],
                                    pos[p + 4], pos[p + 5], pos[p + 6], pos[p + 7],
                                    pos[p + 8], pos[p + 9], pos[p + 10], pos[p + 11],
                                    pos[p + 12], pos[p + 13], pos[p + 14], pos[p + 15]
                            };

                            poses.add(new Matrix4f(matArray));
                        }
                    } else if (sourceID.contains("weights")) {
                        // The flat weight values that the second entry of each v pair indexes.
                        weights = source.getFloats();
                    }
                }

                ArrayList<Joint>joints = new ArrayList<Joint>();
                // Joint j takes name j and pose j, so the poses source needs at least as many
                // matrices as there are names.
                for (int j = 0; j < jointsName.length; j++) {
                    joints.add(new Joint(j,jointsName[j],poses.get(j)));
                }

                // Links parents to children and sets local bind transforms by name from the
                // visual-scene tree; jointHierarchy is only set when readArmatureNode found an
                // "Armature" node.
                populateJointChilds(jointHierarchy, joints);

                // The first name in the joints source is taken as the root of the skeleton.
                Joint rootJoint = joints.get(0);

                VertexWeights vertexWeights = skin.getVertexWeights();
                int []vCount = vertexWeights.getvCount();
                int []v = vertexWeights.getV();

                ArrayList<Integer>jointIndex = new ArrayList<>();
                ArrayList<Integer>weightIndex = new ArrayList<>();

                // v holds pairs of joint index and weight index, in vertex order, which are split
                // here into two queues.
                for (int j = 0; j < v.length; j += 2) {
                    jointIndex.add(v[j]);
                    weightIndex.add(v[j + 1]);
                }
                ArrayList<int[]> finalJointsList = new ArrayList<>();
                ArrayList<float[]> finalWeightsList = new ArrayList<float[]>();

                // Each vertex takes its vCount[j] pairs from the front of the queues into three
                // slots; unused slots keep joint -1 and weight 0, so at most three influences per
                // vertex fit. Example: vCount [2,1], v = 0 0 1 1 2 2 and weights [0.6,0.4,1.0]
                // give vertex 0 joints {0,1,-1} with weights {0.6,0.4,0}, and vertex 1 joints
                // {2,-1,-1} with weights {1.0,0,0}.
                for (int j = 0; j < vCount.length; j++) {
                    int jointsArray[] = {-1,-1,-1};
                    float[]weightsArray = {0,0,0};
                    for (int w = 0; w < vCount[j]; w++) {

                        int jointIndx = jointIndex.remove(0);
                        int weightIndx = weightIndex.remove(0);
                        jointsArray[w] = jointIndx;
                        weightsArray[w] = weights[weightIndx];
                    }
                    finalJointsList.add(jointsArray);
                    finalWeightsList.add(weightsArray);
                }

                //Create an  AnimatedModel
                Geometry geometry = null;
                // Stops at the first geometry whose name occurs in the controller id, such as
                // geometry "Body" for controller id "Body-skin".
                for (int j = 0; j < geometries.size(); j++) {
                    geometry = geometries.get(j);
                    if(controllerID.contains(geometry.getGeometryName())){
                        break;
                    }
                }

                Triangles triangles = geometry.getMesh().getTriangles();
                int inputs = triangles.getInputs();
                int t[] = triangles.getP();
                ArrayList<Integer>indx = new ArrayList<>();
                // Only the position index of each corner is kept, since skin data is given per
                // position vertex; expanding with it lines joints and weights up corner by corner
                // with finalPositions from generateModels.
                for (int j = 0; j < t.length; j += inputs) {
                    if(inputs == 2){
                        indx.add(t[j]);
                    }else if(inputs == 3){
                        indx.add(t[j]);
                    }
                }
                int finalJoints[] = createIntIndexedArray(finalJointsList,indx,3);
                float finalWeights[] = createIndexedArray(finalWeightsList,indx,3);

                AnimatedModel animatedModel = null;
                // There is no break, so when several model names occur in the controller id the
                // last one is used; a controller with no matching model adds nothing.
                for (int j = 0; j < models.size(); j++) {
                    Model model = models.get(j);
                    if(controllerID.contains(model.getName())){
                        animatedModel = new AnimatedModel(model,finalJoints,finalWeights,rootJoint,jointsNumber);
                    }
                }
                if(animatedModel != null)animatedModels.add(animatedModel);
            }
        }
    }
    /**
     * Returns the first joint with an equal name. When none matches the loop runs to the end, so
     * the last joint in the list is returned, or null for an empty list.
     */
    private Joint findJointByName(String jointName,ArrayList<Joint>joints){
        Joint joint = null;
        for (int i = 0; i < joints.size(); i++) {
            joint = joints.get(i);
            if(joint.getName().equals(jointName)){
                break;
            }
        }
        return joint;
    }
    /**
     * Recursive walk over the parsed tree: each named node sets its joint's local bind transform
     * from its matrix, untransposed, adds the joints of its children by name, then recurses into
     * each child. A node without a sid has a null name, and the walk stops there without visiting
     * its subtree.
     */
    private void populateJointChilds(JointHierarchy jointHierarchy,ArrayList<Joint>joints){
        String jointName = jointHierarchy.getJointName();
        Matrix4f transform = jointHierarchy.getTransform();
        if(jointName != null) {
            Joint joint = findJointByName(jointName, joints);

            joint.setLocalBindTransform(transform);

            ArrayList<JointHierarchy> childs = jointHierarchy.getJointChilds();
            for (int i = 0; i < childs.size(); i++) {

                joint.addChildJoint(findJointByName(childs.get(i).getJointName(), joints));
                populateJointChilds(childs.get(i), joints);
            }
        }
    }
    public ArrayList<AnimatedModel>getAnimatedModels(){
        return animatedModels;
    }
    /**
     * Builds one animation from the animation channels. For each kept bone it stores the times
     * from its "input" source and one transposed matrix per key from its "output" source, then
     * assembles frames by index, each bone giving its matrix at that index.
     */
    private void generateAnimations(){
        if(animations != null){

            ArrayList<String>boneNames = new ArrayList<String>();
            ArrayList<float []> keyTimes = new ArrayList<float[]>();
            ArrayList<ArrayList<Matrix4f>> keyMatrices = new ArrayList<ArrayList<Matrix4f>>();

            for (int i = 0; i < animations.size(); i++) {
                String animationID = animations.get(i).getAnimationID();
                // The bone name is the id without its first nine characters and without everything
                // from "_pose_matrix" on, so "abcdefghiSpine_pose_matrix" gives "Spine". Every
                // animation id must contain "_pose_matrix" at or after index 9.
                String boneName = animationID.substring(9,animationID.indexOf("_pose_matrix"));

                // IK and pole-target channels are dropped. Their times and matrices are not stored
                // either, so boneNames, keyTimes and keyMatrices stay aligned index for index.
                if(!boneName.contains("IK") && !boneName.contains("Pole_Target")) {
                    boneNames.add(boneName);

                    ArrayList<Source> sources = animations.get(i).getSources();
                    ArrayList<Matrix4f> transforms = new ArrayList<Matrix4f>();
                    for (int j = 0; j < sources.size(); j++) {
                        Source source = sources.get(j);
                        String sourceID = source.getSourceID();
                        if (sourceID.contains("input")) {
                            // Times and matrices go to separate lists, so every kept channel needs
                            // exactly one source of each kind for the lists to stay aligned with
                            // boneNames.
                            keyTimes.add(source.getFloats());
                        } else if (sourceID.contains("output")) {
                            float[] matrices = source.getFloats();

                            // Each group of 16 floats forms one key matrix, so the stride must be
                            // 16.
                            for (int w = 0; w < matrices.length; w += source.getStride()) {
                                float matArray[] = {
                                        matrices[w], matrices[w + 1], matrices[w + 2], matrices[w + 3],
                                        matrices[w + 4], matrices[w + 5], matrices[w + 6], matrices[w + 7],
                                        matrices[w + 8], matrices[w + 9], matrices[w + 10], matrices[w + 11],
                                        matrices[w + 12], matrices[w + 13], matrices[w + 14], matrices[w + 15]
                                };

                                Matrix4f transform = new Matrix4f(matArray);
                                // Only these keyframe matrices are transposed; the skin poses and
                                // bind transforms are used as loaded.
                                transform.transpose();
                                transforms.add(transform);
                            }
                            keyMatrices.add(transforms);
                        }
                    }
                }
            }

            // Frame count and times come from the first kept channel only, and every other channel
            // must hold at least as many matrices. At least one channel must be kept. length ends
            // as the largest time: times 0, 0.5 and 1.25 give 1.25.
            int framesNumber = keyTimes.get(0).length;
            KeyFrame keyFrames[] = new KeyFrame[framesNumber];
            int jointsNumber = boneNames.size();
            float length = 0;

            for (int i = 0; i < framesNumber; i++) {
                float timeStamp = keyTimes.get(0)[i];

                if(timeStamp>length){
                    length = timeStamp;
                }

                Map<String, JointTransform> pose = new HashMap<String, JointTransform>();
                for (int j = 0; j < jointsNumber; j++) {
                    String name = boneNames.get(j);
                    ArrayList<Matrix4f> transforms = keyMatrices.get(j);
                    Matrix4f transform = transforms.get(i);

                    // Matrix4f.get(i, j) reads stored index 4*i + j, so after the transpose (3,0),
                    // (3,1) and (3,2) are values 3, 7 and 11 of the 16 parsed floats, the fourth
                    // value of each of the first three groups of four.
                    Float3 translation = new Float3(transform.get(3,0), transform.get(3,1), transform.get(3,2));
                    Quaternion rotation = Quaternion.fromMatrix(transform);

                    // Keyed by bone name, so two kept channels with the same bone name leave only
                    // the later one in each frame.
                    pose.put(name,new JointTransform(translation,rotation));
                }
                keyFrames[i] = new KeyFrame(timeStamp,pose);
            }

            animation = new torrolio.m.torrolio.animation.animation.Animation(length,keyFrames);

            // Each animated model receives the same animation object.
            for(int i = 0; i<animatedModels.size(); i++){
                animatedModels.get(i).doAnimation(animation);
            }
        }
    }

    /**
     * The stream is closed even when parsing throws. A stream that was never opened fails as an
     * unreadable one does.
     */
    private void parse(InputStream inputStream) throws XmlPullParserException, IOException {
        if(inputStream == null){
            throw new IOException("model asset not opened");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag names are compared as written in the file,
            // prefixes included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
            parser.setInput(inputStream,null);
            // Moves from the document start to the root start tag, which readCollada then requires
            // to be COLLADA.
            parser.nextTag();
            readCollada(parser);
        }finally {
            inputStream.close();
        }
    }

    /**
     * Dispatches each top-level library to its reader, which sets the matching field. Every branch
     * consumes its whole child element, so next() only returns END_TAG at the closing COLLADA tag,
     * and text between elements is ignored. The order of libraries in the file does not matter,
     * since generating starts only after parsing ends; a repeated library replaces the earlier
     * list.
     */
    private void readCollada(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"COLLADA");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("library_cameras")){
                    skip(parser);
                }else if(name.equals("library_lights")){
                    skip(parser);
                }else if(name.equals("library_images")){
                    skip(parser);
                }else if(name.equals("library_effects")){
                    effects = readLibraryEffects(parser);
                }else if(name.equals("library_materials")){
                    // generateMaterials names materials after effect ids, so library_materials is
                    // not read.
                    skip(parser);
                }else if(name.equals("library_geometries")){
                    geometries = readLibraryGeometries(parser);
                }else if(name.equals("library_animations")){
                    animations = readLibraryAnimations(parser);
                }else if(name.equals("library_controllers")){
                    controllers = readLibraryControllers(parser);
                }else if(name.equals("library_visual_scenes")){
                    readLibraryVisualScenes(parser);
                }else{
                    skip(parser);
                }
            }
        }
    }

    /**
     * One holder per direct animation child, in file order.
     */
    private ArrayList<Animation> readLibraryAnimations(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Animation>animations = new ArrayList<Animation>();
        parser.require(XmlPullParser.START_TAG,nameSpace,"library_animations");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("animation")){
                    animations.add(readAnimation(parser));
                }else{
                    skip(parser);
                }
            }
        }
        return animations;
    }
    /**
     * The id is read before require because attributes belong to the current start tag. Only
     * direct source children are kept; samplers, channels and nested animation elements are
     * skipped whole, so sources nested one level deeper are not read.
     */
    private Animation readAnimation(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = parser.getAttributeValue(nameSpace,"id");
        ArrayList<Source>sources = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG,nameSpace,"animation");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("source")){
                    sources.add(readSource(parser));
                }else{
                    skip(parser);
                }
            }
        }
        return  new Animation(id,sources);
    }

    private void readLibraryVisualScenes(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"library_visual_scenes");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("visual_scene")){
                    readVisualScene(parser);
                }else{
                    skip(parser);
                }
            }
        }
    }

    /**
     * Every top-level node is passed to readArmatureNode, which reads joints only from the node
     * whose id is "Armature".
     */
    private void readVisualScene(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"visual_scene");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("node")){
                    readArmatureNode(parser);
                }else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Only inside a node whose id is "Armature" are child nodes read as joint trees; each one
     * replaces jointHierarchy, so the last child node wins. Any other node, and every non-node
     * child, is skipped whole.
     */
    private void readArmatureNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getAttributeValue(nameSpace,"id");

        parser.require(XmlPullParser.START_TAG,nameSpace,"node");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String tagName = parser.getName();
                if(tagName.equals("node") && name.equals("Armature")){
                    jointHierarchy = readJointsHierarchy(parser);
                }else{
                    skip(parser);
                }
            }
        }
    }
    /**
     * Builds the tree for one joint node: its sid becomes the name, or null when absent, a matrix
     * child sets its transform, and each nested node becomes a child in document order. Any other
     * child is skipped.
     */
    private JointHierarchy readJointsHierarchy(XmlPullParser parser) throws XmlPullParserException, IOException {
        String jointName = parser.getAttributeValue(nameSpace,"sid");
        JointHierarchy joint = new JointHierarchy(jointName);
            parser.require(XmlPullParser.START_TAG,nameSpace,"node");
            while(parser.next() != XmlPullParser.END_TAG){
                if(parser.getEventType() == XmlPullParser.START_TAG){
                    String name = parser.getName();
                    if(name.equals("node")){
                        joint.addChild(readJointsHierarchy(parser));
                    }else if(name.equals("matrix")){
                        joint.setTransform(readMatrix(parser));
                    }else{
                        skip(parser);
                    }
                }
            }

        return joint;
    }
    /**
     * Values must be separated by single spaces with no leading or trailing space, since split("
     * ") otherwise yields empty strings that parseFloat rejects. The floats go to Matrix4f in file
     * order, which needs sixteen of them.
     */
    private Matrix4f readMatrix(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"matrix");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"matrix");
        String splits[] = text.split(" ");
        float floats[] = new float[splits.length];
        for (int i = 0; i < splits.length; i++) {
            floats[i] = Float.parseFloat(splits[i]);
        }
        return new Matrix4f(floats);
    }

    /**
     * One holder per controller element, in file order; other children are skipped.
     */
    private ArrayList<Controller> readLibraryControllers(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Controller>controllers = new ArrayList<Controller>();
        parser.require(XmlPullParser.START_TAG,nameSpace,"library_controllers");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("controller")){
                    controllers.add(readController(parser));
                }else {
                    skip(parser);
                }
            }
        }
        return controllers;
    }

    /**
     * The skin stays null for a controller with no skin child, such as a morph controller.
     */
    private Controller readController(XmlPullParser parser) throws XmlPullParserException, IOException {
        String controllerID = parser.getAttributeValue(nameSpace,"id");
        Skin skin = null;
        parser.require(XmlPullParser.START_TAG,nameSpace,"controller");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("skin")){
                    skin = readSkin(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return new Controller(controllerID,skin);
    }

    /**
     * Keeps the skin's sources, which carry the joint names, bind poses and weights, and its
     * vertex_weights; bind_shape_matrix, joints and other children are skipped.
     */
    private Skin readSkin(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Source>sources = new ArrayList<>();
        VertexWeights vertexWeights = null;
        parser.require(XmlPullParser.START_TAG,nameSpace,"skin");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("source")){
                    sources.add(readSource(parser));
                }else if(name.equals("vertex_weights")){
                    vertexWeights = readVertexWeights(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return new Skin(sources,vertexWeights);
    }

    /**
     * The input children are skipped, so the layout of each pair in v is not read from the file;
     * generateJointsAndAnimatedModels takes the joint index first and the weight index second.
     */
    private VertexWeights readVertexWeights(XmlPullParser parser) throws XmlPullParserException, IOException {
        int []vCount = null;
        int []v = null;

        parser.require(XmlPullParser.START_TAG,nameSpace,"vertex_weights");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("vcount")){
                    vCount = readVcount(parser);
                }else if(name.equals("v")){
                    v = readV(parser);
                }else{
                    skip(parser);
                }
            }
        }

        return new VertexWeights(vCount,v);
    }

    /**
     * Same single-space rule as readMatrix. An empty vcount makes readText return "", which split
     * turns into one empty string that parseInt rejects.
     */
    private int[] readVcount(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"vcount");
        String elementsText = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"vcount");
        String splits[] = elementsText.split(" ");
        int elements[] = new int[splits.length];
        for (int i = 0; i < splits.length; i++) {
            elements[i] = Integer.parseInt(splits[i]);
        }
        return elements;
    }
    /**
     * Flat pairs of joint and weight indices, parsed under the same rules as readVcount.
     */
    private int[] readV(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"v");
        String elementsText = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"v");
        String splits[] = elementsText.split(" ");
        int elements[] = new int[splits.length];
        for (int i = 0; i < splits.length; i++) {
            elements[i] = Integer.parseInt(splits[i]);
        }
        return elements;
    }
    /**
     * Effects keep file order, which becomes the order of the materials.
     */
    private ArrayList<Effect>readLibraryEffects(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Effect>effects = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG,nameSpace,"library_effects");

        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("effect")){
                    effects.add(readEffect(parser));
                }else{
                    skip(parser);
                }
            }
        }

        return effects;
    }

    /**
     * phong stays null when there is no profile_COMMON, or when its technique has no phong child.
     */
    private Effect readEffect(XmlPullParser parser) throws XmlPullParserException, IOException {
        String effectID = parser.getAttributeValue(nameSpace,"id");
        Phong phong = null;

        parser.require(XmlPullParser.START_TAG,nameSpace,"effect");

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("profile_COMMON")){
                    phong = readProfileCommon(parser);
                }else {
                    skip(parser);
                }
            }
        }
        return new Effect(effectID,phong);
    }

    /**
     * A later technique child replaces the result of an earlier one.
     */
    private Phong readProfileCommon(XmlPullParser parser) throws XmlPullParserException, IOException {
        Phong phong = null;
        parser.require(XmlPullParser.START_TAG,nameSpace,"profile_COMMON");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("technique")){
                    phong = readTechnique(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return phong;
    }

    /**
     * Only a phong child is read; any other shading model leaves the result null.
     */
    private Phong readTechnique(XmlPullParser parser) throws XmlPullParserException, IOException {
       Phong phong = null;
        parser.require(XmlPullParser.START_TAG,nameSpace,"technique");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("phong")){
                    phong = readPhong(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return phong;
    }

    /**
     * Each color stays null if its element is absent, and shininess and refraction stay 0; a
     * repeated child replaces the earlier value.
     */
    private Phong readPhong(XmlPullParser parser) throws XmlPullParserException, IOException {
        float []emission = null;
        float []ambient = null;
        Diffuse diffuse = null;
        float []specular = null;
        float shininess = 0;
        float []transparent = null;
        float refraction = 0;

        parser.require(XmlPullParser.START_TAG,nameSpace,"phong");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("emission")){
                    emission = readEmission(parser);
                }else if(name.equals("ambient")){
                    ambient = readAmbient(parser);
                }else if(name.equals("diffuse")){
                    diffuse = readDiffuse(parser);
                }else if(name.equals("specular")){
                    specular = readSpecular(parser);
                }else if(name.equals("shininess")){
                    shininess = readShininess(parser);
                }else if(name.equals("transparent")){
                    transparent = readTransparent(parser);
                } else if(name.equals("index_of_refraction")){
                    refraction = readIndexOfRefraction(parser);
                }else {
                    skip(parser);
                }
            }
        }
        return new Phong(emission,ambient,diffuse,specular,shininess,transparent,refraction);
    }

    /**
     * Only a color child is read; an emission given by a texture leaves the result null.
     */
    private float[] readEmission(XmlPullParser parser) throws XmlPullParserException, IOException {
       float emission[] = null;
       parser.require(XmlPullParser.START_TAG,nameSpace,"emission");
       while(parser.next() != XmlPullParser.END_TAG){
           if(parser.getEventType() == XmlPullParser.START_TAG){
               String name = parser.getName();
               if(name.equals("color")){
                    emission = readColor(parser);
               }else{
                   skip(parser);
               }
           }
       }
       return emission;
    }

    /**
     * Same shape as readEmission: only a color child is read.
     */
    private float[] readAmbient(XmlPullParser parser) throws XmlPullParserException, IOException {
        float ambient[]= null;
        parser.require(XmlPullParser.START_TAG,nameSpace,"ambient");
       while(parser.next() != XmlPullParser.END_TAG){
           if(parser.getEventType() == XmlPullParser.START_TAG){
               String name = parser.getName();
               if(name.equals("color")){
                   ambient = readColor(parser);

               }else{
                   skip(parser);
               }
           }
       }
        return ambient;
    }

    /**
     * Each child sets exactly one of the two Diffuse fields, and a later color or texture replaces
     * the earlier Diffuse whole; the result is null when neither appears.
     */
    private Diffuse readDiffuse(XmlPullParser parser) throws XmlPullParserException, IOException {
       Diffuse diffuse = null;

        parser.require(XmlPullParser.START_TAG,nameSpace,"diffuse");
       while(parser.next() != XmlPullParser.END_TAG){
           if(parser.getEventType() == XmlPullParser.START_TAG){
               String name = parser.getName();
               if(name.equals("color")){
                   diffuse = new Diffuse(null,readColor(parser));
               }else if(name.equals("texture")){
                   diffuse = new Diffuse(readTexture(parser),null);
               }else{
                   skip(parser);
               }
           }
       }

       return diffuse;
    }

    /**
     * Only a color child is read; otherwise the result stays null.
     */
    private float[] readSpecular(XmlPullParser parser) throws XmlPullParserException, IOException {
       float specular[] = null;

      parser.require(XmlPullParser.START_TAG,nameSpace,"specular");
       while (parser.next() != XmlPullParser.END_TAG){
           if(parser.getEventType() == XmlPullParser.START_TAG){
               String name = parser.getName();
               if(name.equals("color")){
                    specular = readColor(parser);
               }else {
                   skip(parser);
               }
           }
       }
       return specular;
    }

    /**
     * Reads the float child; a param child is skipped and leaves 0.
     */
    private float readShininess(XmlPullParser parser) throws XmlPullParserException, IOException {
        float shininess = 0;
        parser.require(XmlPullParser.START_TAG,nameSpace,"shininess");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("float")){
                    shininess = readFloat(parser);
                }else {
                    skip(parser);
                }
            }
        }
        return shininess;
    }

    /**
     * Only a color child is read, and an opaque attribute on the element is not consulted, so
     * generateMaterials takes the alpha straight from the fourth value.
     */
    private float[] readTransparent(XmlPullParser parser) throws XmlPullParserException, IOException {
        float transparent[] = null;

        parser.require(XmlPullParser.START_TAG,nameSpace,"transparent");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("color")){
                    transparent = readColor(parser);
                }else {
                    skip(parser);
                }
            }
        }
        return transparent;
    }

    /**
     * Reads the float child; otherwise refraction stays 0.
     */
    private float readIndexOfRefraction(XmlPullParser parser) throws XmlPullParserException, IOException {
        float refraction = 0;
        parser.require(XmlPullParser.START_TAG,nameSpace,"index_of_refraction");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("float")){
                    refraction = readFloat(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return refraction;
    }

    /**
     * Float.parseFloat ignores surrounding whitespace, so unlike the split-based readers this
     * accepts padded text; an empty element gives "" and throws NumberFormatException.
     */
    private float readFloat(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"float");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"float");
        return Float.parseFloat(text);
    }

    private String readTexture(XmlPullParser parser) throws XmlPullParserException, IOException {
       // The attribute is read first because skip moves the parser past this element.
       String texture = parser.getAttributeValue(nameSpace,"texture");
        parser.require(XmlPullParser.START_TAG,nameSpace,"texture");
        // the texture name is taken from the attribute; the content, child elements included, is
        // only consumed
        skip(parser);
        return texture;
    }

    /**
     * Split on single spaces; generateMaterials expects four values in every color it uses.
     */
    private float[] readColor(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"color");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"color");
        String splits[] = text.split(" ");
        float[]floats = new float[splits.length];
        for (int i = 0; i < splits.length; i++) {
            floats[i] = Float.parseFloat(splits[i]);
        }
        return floats;
    }

    /**
     * Geometries keep file order, and models are built in the same order.
     */
    private ArrayList<Geometry> readLibraryGeometries(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Geometry>geometries = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG,nameSpace,"library_geometries");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("geometry")){
                    geometries.add(readGeometry(parser));
                }else{
                    skip(parser);
                }
            }
        }

        return geometries;
    }

    /**
     * The name attribute, not the id, becomes the geometry name, which model names and the
     * controller-id matching both use.
     */
    private Geometry readGeometry(XmlPullParser parser) throws XmlPullParserException, IOException {
        Mesh mesh = null;
        String geometryName = parser.getAttributeValue(nameSpace,"name");

        parser.require(XmlPullParser.START_TAG,nameSpace,"geometry");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("mesh")){
                   mesh = readMesh(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return new Geometry(geometryName,mesh);
    }

    /**
     * A mesh keeps all its sources but only its last triangles element; a mesh without one, such
     * as one using polylist, gets null triangles.
     */
    private Mesh readMesh(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Source>sources = new ArrayList<>();
        Triangles triangles = null;

        parser.require(XmlPullParser.START_TAG,nameSpace,"mesh");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("source")){
                    sources.add(readSource(parser));

                }else if(name.equals("triangles")){
                    triangles = readTriangles(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return new Mesh(sources,triangles);
    }

    /**
     * floats and nameArray stay null when their arrays are absent, and stride stays 0 without a
     * technique_common accessor.
     */
    private Source readSource(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null;
        String nameArray[] = null;
        float[]floats = null;
        int stride = 0;
        parser.require(XmlPullParser.START_TAG,nameSpace,"source");
        id = parser.getAttributeValue(nameSpace,"id");

        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                 String name = parser.getName();
                 if(name.equals("float_array")){
                     floats = readFloatArray(parser);
                 }else if(name.equals("Name_array")){
                     nameArray = readNameArray(parser);
                 }else if(name.equals("technique_common")){
                     stride = readTechniqueCommon(parser);
                 }else {
                     skip(parser);
                 }
            }
        }

        return new Source(id,floats,nameArray,stride);
    }
    /**
     * Same single-space rule as readMatrix; the array's count attribute is not read, so the length
     * comes from the split.
     */
    private float[] readFloatArray(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"float_array");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"float_array");
        String words[] = text.split(" ");
        float []floats = new float[words.length];
        for (int i = 0; i < words.length; i++) {
            floats[i] = Float.parseFloat(words[i]);
        }
        return floats;
    }
    /**
     * Names are split on single spaces, so a joint name cannot contain a space.
     */
    private String[] readNameArray(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"Name_array");
        String nameArray = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"Name_array");
        return nameArray.split(" ");
    }
    /**
     * Returns the stride of the last accessor child, or 0 when there is none.
     */
    private int readTechniqueCommon(XmlPullParser parser) throws XmlPullParserException, IOException {
        int  stride = 0;
        parser.require(XmlPullParser.START_TAG,nameSpace,"technique_common");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("accessor")){
                    stride = readAccessor(parser);
                }else {
                    skip(parser);
                }
            }
        }

        return stride;
    }
    /**
     * Integer.parseInt throws NumberFormatException when the stride attribute is missing. The
     * param children are skipped, so what each component means comes only from its position inside
     * a group.
     */
    private int readAccessor(XmlPullParser parser) throws XmlPullParserException, IOException {
        int stride = 0;
        parser.require(XmlPullParser.START_TAG,nameSpace,"accessor");
        stride = Integer.parseInt(parser.getAttributeValue(nameSpace,"stride"));
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("param")){
                    skip(parser);
                }else{
                    skip(parser);
                }
            }
        }

        return stride;
    }

    /**
     * inputs counts the input children, counted after each is skipped; generateModels uses it as
     * the number of indices per corner in p, which holds when every input has its own offset. The
     * semantics and offsets of the inputs are not read.
     */
    private Triangles readTriangles(XmlPullParser parser) throws XmlPullParserException, IOException {
        String material = parser.getAttributeValue(nameSpace,"material");
        int[]p = null;
        int inputs = 0;

        parser.require(XmlPullParser.START_TAG,nameSpace,"triangles");
        while (parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                String name = parser.getName();
                if(name.equals("input")){
                    skip(parser);
                    inputs++;
                }else if(name.equals("p")){
                    p = readP(parser);
                }else{
                    skip(parser);
                }
            }
        }
        return new Triangles(material,inputs,p);
    }
    /**
     * Same single-space rule as readVcount.
     */
    private int[] readP(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG,nameSpace,"p");
        String elementsText = readText(parser);
        parser.require(XmlPullParser.END_TAG,nameSpace,"p");
        String splits[] = elementsText.split(" ");
        int elements[] = new int[splits.length];
        for (int i = 0; i < splits.length; i++) {
            elements[i] = Integer.parseInt(splits[i]);
        }
        return elements;
    }
    /**
     * On return the parser sits on the element's end tag, which callers then require: after text,
     * nextTag steps to it; with no text, next() has already reached END_TAG and "" is returned. A
     * child element after the text makes the caller's require fail.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if(parser.next() == XmlPullParser.TEXT){
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Counts nesting from the current start tag until its matching end tag, consuming everything
     * in between. For <a><b/><c>x</c></a>, depth goes 1, 2, 1, 2, 1, 0 and the parser ends on
     * </a>, so the caller's next() moves past it.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if(parser.getEventType() != XmlPullParser.START_TAG){
            throw new IllegalStateException();
        }
        int depth = 1;
        while(depth != 0){
            switch (parser.next()){
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
            }
        }
    }

    /**
     * Prints names depth first, each parent before its children; an unnamed node prints nothing,
     * but its children are still visited.
     */
    private void printHierarchy(JointHierarchy jointHierarchy){
        if(jointHierarchy.getJointName() != null){
            System.out.println(jointHierarchy.getJointName());
        }
        ArrayList<JointHierarchy> childs = jointHierarchy.getJointChilds();
        for (int i = 0; i < childs.size(); i++) {
            printHierarchy(childs.get(i));
        }
    }

    /**
     * Same order over the linked Joint tree, showing what populateJointChilds built.
     */
    private void printJointHierarchy(Joint joint){
        if(joint.getName() != null){
            System.out.println(joint.getName());
        }
        ArrayList<Joint> childs = joint.getChildrenJoints();
        for (int i = 0; i < childs.size(); i++) {
            printJointHierarchy(childs.get(i));
        }
    }

    /**
     * One triangles element: its material attribute, how many input children it had, and the flat
     * p index list with inputs values per corner.
     */
    private class Triangles{
        private String material = null;
        private int inputs = 0;
        private int[]p = null;

        public Triangles(String material, int inputs, int[] p) {
            this.material = material;
            this.inputs = inputs;
            this.p = p;
        }

        public String getMaterial() {
            return material;
        }

        public void setMaterial(String material) {
            this.material = material;
        }

        public int getInputs() {
            return inputs;
        }

        public void setInputs(int inputs) {
            this.inputs = inputs;
        }

        public int[] getP() {
            return p;
        }

        public void setP(int[] p) {
            this.p = p;
        }
    }
    /**
     * One source element: its id is matched by substring to decide its role, floats holds numeric
     * data, nameArray holds joint names, and stride is the number of values per item from the
     * accessor.
     */
    private class Source{
        private String sourceID = null;
        private float[]floats = null;
        private String nameArray[] = null;
        private int stride = 0;

        public Source(String sourceID, float[] floats,String nameArray[], int stride) {
            this.sourceID = sourceID;
            this.floats = floats;
            this.nameArray = nameArray;
            this.stride = stride;
        }

        public String getSourceID() {
            return sourceID;
        }

        public void setSourceID(String sourceID) {
            this.sourceID = sourceID;
        }

        public float[] getFloats() {
            return floats;
        }

        public void setFloats(float[] floats) {
            this.floats = floats;
        }

        public String[] getNameArray() {
            return nameArray;
        }

        public void setNameArray(String[] nameArray) {
            this.nameArray = nameArray;
        }

        public int getStride() {
            return stride;
        }

        public void setStride(int stride) {
            this.stride = stride;
        }
    }
    /**
     * A mesh's sources and the last triangles element read from it.
     */
    private class Mesh{
        ArrayList<Source> sources = null;
        Triangles triangles = null;

        public Mesh(ArrayList<Source> sources, Triangles triangles) {
            this.sources = sources;
            this.triangles = triangles;
        }

        public ArrayList<Source> getSources() {
            return sources;
        }

        public void setSources(ArrayList<Source> sources) {
            this.sources = sources;
        }

        public Triangles getTriangles() {
            return triangles;
        }

        public void setTriangles(Triangles triangles) {
            this.triangles = triangles;
        }
    }
    /**
     * Pairs the geometry's name attribute with its parsed mesh.
     */
    private class Geometry{
        private String geometryName = null;
        private Mesh mesh = null;

        public Geometry(String geometryName, Mesh mesh) {
            this.geometryName = geometryName;
            this.mesh = mesh;
        }

        public String getGeometryName() {
            return geometryName;
        }

        public void setGeometryName(String geometryName) {
            this.geometryName = geometryName;
        }

        public Mesh getMesh() {
            return mesh;
        }

        public void setMesh(Mesh mesh) {
            this.mesh = mesh;
        }
    }
    /**
     * readDiffuse sets either texture or the color array, never both.
     */
    private class Diffuse{
        String texture = null;
        float []diffuse = null;

        public Diffuse(String texture, float[] diffuse) {
            this.texture = texture;
            this.diffuse = diffuse;
        }
        public String getTexture() {
            return texture;
        }

        public void setTexture(String texture) {
            this.texture = texture;
        }

        public float[] getDiffuse() {
            return diffuse;
        }

        public void setDiffuse(float[] diffuse) {
            this.diffuse = diffuse;
        }
    }
    /**
     * Colors as parsed, each an array of the color's values or null when the element was absent.
     */
    private class Phong {
        private float[]emission = null;
        private float[]ambient = null;
        private Diffuse diffuse = null;
        private float []specular = null;
        private float shininess = 0;
        private float[]transparent = null;
        private float refraction = 0;

        public Phong(float[] emission, float[] ambient, Diffuse diffuse, float[] specular, float shininess, float[] transparent, float refraction) {
            this.emission = emission;
            this.ambient = ambient;
            this.diffuse = diffuse;
            this.specular = specular;
            this.shininess = shininess;
            this.transparent = transparent;
            this.refraction = refraction;
        }

        public float[] getEmission() {
            return emission;
        }

        public void setEmission(float[] emission) {
            this.emission = emission;
        }

        public float[] getAmbient() {
            return ambient;
        }

        public void setAmbient(float[] ambient) {
            this.ambient = ambient;
        }

        public Diffuse getDiffuse() {
            return diffuse;
        }

        public void setDiffuse(Diffuse diffuse) {
            this.diffuse = diffuse;
        }

        public float[] getSpecular() {
            return specular;
        }

        public void setSpecular(float[] specular) {
            this.specular = specular;
        }

        public float getShininess() {
            return shininess;
        }

        public void setShininess(float shininess) {
            this.shininess = shininess;
        }

        public float[] getTransparent() {
            return transparent;
        }

        public void setTransparent(float[] transparent) {
            this.transparent = transparent;
        }

        public float getRefraction() {
            return refraction;
        }

        public void setRefraction(float refraction) {
            this.refraction = refraction;
        }
    }
    /**
     * An effect id, which names the material, with its phong data, or null.
     */
    private class Effect{
        private String effectID = null;
        private Phong phong = null;

        public Effect(String effectID, Phong phong) {
            this.effectID = effectID;
            this.phong = phong;
        }

        public String getEffectID() {
            return effectID;
        }

        public void setEffectID(String effectID) {
            this.effectID = effectID;
        }

        public Phong getPhong() {
            return phong;
        }

        public void setPhong(Phong phong) {
            this.phong = phong;
        }
    }
    /**
     * vCount gives the number of joint and weight pairs per vertex, and v holds those pairs flat,
     * so v has twice the sum of vCount entries: vCount [2,1] goes with six values.
     */
    private class VertexWeights{
        private int vCount[] = null;
        private int[]v = null;

        public VertexWeights(int[] vCount, int[] v) {
            this.vCount = vCount;
            this.v = v;
        }

        public int[] getvCount() {
            return vCount;
        }

        public void setvCount(int[] vCount) {
            this.vCount = vCount;
        }

        public int[] getV() {
            return v;
        }

        public void setV(int[] v) {
            this.v = v;
        }
    }
    /**
     * The skin's sources and its vertex_weights, either of which can be empty or null.
     */
    private class Skin{
        private ArrayList<Source>sources = null;
        private VertexWeights vertexWeights = null;

        public Skin(ArrayList<Source> sources, VertexWeights vertexWeights) {
            this.sources = sources;
            this.vertexWeights = vertexWeights;
        }

        public ArrayList<Source> getSources() {
            return sources;
        }

        public void setSources(ArrayList<Source> sources) {
            this.sources = sources;
        }

        public VertexWeights getVertexWeights() {
            return vertexWeights;
        }

        public void setVertexWeights(VertexWeights vertexWeights) {
            this.vertexWeights = vertexWeights;
        }
    }
    /**
     * The controller id, matched against geometry and model names, with its skin or null.
     */
    private class Controller{
        private String controllerID = null;
        private Skin skin = null;

        public Controller(String controllerID, Skin skin) {
            this.controllerID = controllerID;
            this.skin = skin;
        }

        public String getControllerID() {
            return controllerID;
        }

        public void setControllerID(String controllerID) {
            this.controllerID = controllerID;
        }

        public Skin getSkin() {
            return skin;
        }

        public void setSkin(Skin skin) {
            this.skin = skin;
        }
    }
    /**
     * The child list is created in the constructor, so addChild works at once; transform stays
     * null when the node has no matrix child.
     */
    private class JointHierarchy{
        private String jointName = null;
        private Matrix4f transform = null;
        private ArrayList<JointHierarchy> jointChilds = null;

        public JointHierarchy(String jointName) {
            this.jointName = jointName;
            this.jointChilds = new ArrayList<JointHierarchy>();
        }
        public void addChild(JointHierarchy child){
            jointChilds.add(child);
        }

        public String getJointName() {
            return jointName;
        }

        public void setJointName(String jointName) {
            this.jointName = jointName;
        }

        public ArrayList<JointHierarchy> getJointChilds() {
            return jointChilds;
        }

        public void setJointChilds(ArrayList<JointHierarchy> jointChilds) {
            this.jointChilds = jointChilds;
        }

        public Matrix4f getTransform() {
            return transform;
        }

        public void setTransform(Matrix4f transform) {
            this.transform = transform;
        }
    }
    /**
     * One animation element's id, from which the bone name is cut, and its direct source children.
     */
    private class Animation{
        private String animationID = null;
        private ArrayList<Source>sources = null;
        public Animation(String animationID, ArrayList<Source> sources) {
            this.animationID = animationID;
            this.sources = sources;
        }

        public String getAnimationID() {
            return animationID;
        }

        public void setAnimationID(String animationID) {
            this.animationID = animationID;
        }

        public ArrayList<Source> getSources() {
            return sources;
        }

        public void setSource(ArrayList<Source> sources) {
            this.sources = sources;
        }
    }
}
