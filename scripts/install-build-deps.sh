#!/bin/sh
# Debian/Ubuntu packages the Maven build calls (any arch: amd64, arm64, ...). Run as root.
set -e
apt-get update
apt-get install -y aapt android-framework-res unzip
