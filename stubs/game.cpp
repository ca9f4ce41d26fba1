// Stand-in for the native library "game" that com.rennero.opencv.OpenCV loads, which can't be had
// here. Its natives run2, run3 and run4 read the photos at the paths given, hand them to OpenCV's
// stitching module and write the stitched photo as a JPEG to the last path. They answer true only
// when the file was written and every photo went into it.
#include <jni.h>
#include <opencv2/features2d.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/stitching.hpp>
#include <string>
#include <vector>

static bool stitch(JNIEnv *env, std::vector<jstring> paths) {
    try {
        std::vector<std::string> names;
        for (jstring path : paths) {
            if (path == nullptr) return false;
            const char *chars = env->GetStringUTFChars(path, nullptr);
            names.push_back(chars);
            env->ReleaseStringUTFChars(path, chars);
        }
        std::string out = names.back();
        names.pop_back();
        std::vector<cv::Mat> images;
        for (const std::string &name : names) {
            cv::Mat image = cv::imread(name);
            if (image.empty()) return false;
            images.push_back(image);
        }
        // SCANS mode keeps flat overlapping photos flat; the fixed seed makes each answer repeatable.
        cv::Ptr<cv::Stitcher> stitcher = cv::Stitcher::create(cv::Stitcher::SCANS);
        stitcher->setFeaturesFinder(cv::ORB::create(1500));
        cv::theRNG().state = 0x12345678;
        cv::Mat result;
        if (stitcher->stitch(images, result) != cv::Stitcher::OK) return false;
        if (stitcher->component().size() != images.size()) return false;
        return cv::imwrite(out, result);
    } catch (...) {
        return false;
    }
}

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_rennero_opencv_OpenCV_run2(JNIEnv *env, jclass, jstring left,
        jstring right, jstring out) {
    return stitch(env, {left, right, out});
}

JNIEXPORT jboolean JNICALL Java_com_rennero_opencv_OpenCV_run3(JNIEnv *env, jclass, jstring left,
        jstring centre, jstring right, jstring out) {
    return stitch(env, {left, centre, right, out});
}

JNIEXPORT jboolean JNICALL Java_com_rennero_opencv_OpenCV_run4(JNIEnv *env, jclass, jstring topLeft,
        jstring topRight, jstring bottomLeft, jstring bottomRight, jstring out) {
    return stitch(env, {topLeft, topRight, bottomLeft, bottomRight, out});
}

}
