package com.cyratia.share1.ant;

class AntHR$1$4 implements l0.k_2 {
    AntHR$1 parent;
}
