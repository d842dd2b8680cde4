<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- volume-options-list-info volume=V: one a: line per option -->
<xsl:template match="/">
<xsl:for-each select="results/options/volume-option-info">a:option.<xsl:value-of select="name"/>=<xsl:value-of select="value"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
