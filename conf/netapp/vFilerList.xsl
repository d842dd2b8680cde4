<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- vfiler-list-info: name=<vfiler> -->
<xsl:template match="/">
<xsl:for-each select="results/vfilers/vfiler-info"><xsl:text>name=</xsl:text><xsl:value-of select="name"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
